package com.qihoo.jiagu.ui.info;

import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.BaseVipInfo;
import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.ui.InfoRow;
import com.qihoo.jiagu.ui.info2.FillFlowLayout;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.SvgIcons;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * The product cards: each shows the days left on the user's plan and opens the product's detail page.
 */
public class InfoPanel extends JPanel {

    public InfoPanel() {
        setLayout(new FillFlowLayout());
        setBackground(Color.WHITE);
    }

    public void reload() {
        removeAll();
        VipInfo vipInfo = AppState.getVipInfo();
        addCard(StringDecoder.decode(""), vipInfo.getApkVipInfo(), ServerUrls.appDetailsUrl);
        addCard(StringDecoder.decode(""), vipInfo.getAabVipInfo(), ServerUrls.jiaguAabDetailsUrl);
        addCard(Bootstrap.decode(""), vipInfo.getIosVipInfo(), ServerUrls.sourceDetailsUrl);
        addCard(StringDecoder.decode(""), vipInfo.getHarmonyVipInfo(), ServerUrls.hongMengDetailsUrl);
        addCard(Bootstrap.decode(""), vipInfo.getHarmonyNextVipInfo(), ServerUrls.hongMengNextUrl);
        addCard(StringDecoder.decode(""), vipInfo.getSdkVipInfo(), ServerUrls.sdkDetailsUrl);
        addCard(Bootstrap.decode(""), vipInfo.getH5VipInfo(), ServerUrls.h5DetailsUrl);
        addCard(StringDecoder.decode(""), null, ServerUrls.sourceCodeDetailsUrl);
        addCard(Bootstrap.decode(""), null, ServerUrls.cloudStoreUrl);
        revalidate();
        repaint();
    }

    private void addCard(String title, BaseVipInfo plan, String url) {
        add(new InfoRow(title, plan == null ? "" : String.valueOf(plan.getRestDay()),
                SvgIcons.createSvgIcon(Bootstrap.decode("")), url));
    }
}
