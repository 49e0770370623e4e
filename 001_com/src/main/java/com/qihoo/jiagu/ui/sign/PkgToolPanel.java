package com.qihoo.jiagu.ui.sign;

import com.qihoo.jiagu.channel.ChannelLoader;
import com.qihoo.jiagu.channel.TaskResult;
import com.qihoo.jiagu.channel.ui.ChannelInfoPanel;
import com.qihoo.jiagu.db.entity.ChannelInfo;
import com.qihoo.jiagu.task.info.RecordQuery;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * 多渠道打包：按已保存的渠道配置给APK（或AAB）打出各渠道的包
 */
public class PkgToolPanel extends SignFormPanel {

    private static final long serialVersionUID = 1L;

    protected final JTextField inputField;
    private final JTextField outputField;
    private final String inputLabel;
    private final String extension;
    private final ChannelInfoPanel channelPanel = new ChannelInfoPanel();
    final JLabel statusField = new JLabel();

    public PkgToolPanel(MainFrame model) {
        this(model, "多渠道打包", "APK文件", "apk");
    }

    protected PkgToolPanel(MainFrame model, String title, String inputLabel, String extension) {
        super(model, title, "开始打包");
        this.inputLabel = inputLabel;
        this.extension = extension;
        inputField = addFileField(inputLabel, false, false, extension);
        outputField = addFileField("输出目录", false, true);
        addRow("渠道", channelPanel, null);
        addRow("状态", statusField, null);
        addFooter();
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (!active) {
            channelPanel.loadChannels();
        }
    }

    @Override
    protected void onPathChosen(JTextField field) {
        if (field == inputField && text(outputField).isEmpty() && FileUtil.isRegularFilePath(text(inputField))) {
            outputField.setText(new File(text(inputField)).getParent());
        }
    }

    @Override
    protected void run() {
        super.setActive(true);
        new RefreshWorker(this).execute();
    }

    /**
     * 按渠道打包，每个渠道一个包
     */
    void refresh() {
        String input = text(inputField);
        String outputDir = text(outputField);
        List<ChannelInfo> channels = new ArrayList<>(channelPanel.getChannels());
        String status;
        if (!FileUtil.isRegularFilePath(input)) {
            status = "请选择" + inputLabel + "。";
        } else if (StringUtils2.isBlank(outputDir) || !FileUtil.ensureDirectory(outputDir)) {
            status = "请选择输出目录。";
        } else if (channels.isEmpty()) {
            status = "请先新增渠道。";
        } else {
            ChannelLoader loader = new ChannelLoader();
            String fileName = new File(input).getName();
            int index = 0;
            int succeeded = 0;
            for (ChannelInfo channel : channels) {
                String output = outputDir + File.separator + channel.getChannelName() + "_" + fileName;
                TaskResult result;
                try {
                    result = loader.createTask(channel.getId(), input, output, channel.getChannelKey(),
                            outputDir, channel.getChannelValue(), ++index, channel.getInFilename());
                } catch (Exception e) {
                    Log.exception(e, "");
                    result = new TaskResult(channel.getId(), output, e.toString(), index, false);
                }
                if (result.isSuccess() && "aab".equals(extension)) {
                    RecordQuery.ResultHolder check = RecordQuery.queryAppRecord(output);
                    result.setSuccess(check.isFlag());
                    result.setMessage(check.getResult());
                }
                if (result.isSuccess()) {
                    succeeded++;
                    appendLog("打包成功：" + output);
                } else {
                    appendLog("打包失败：" + channel.getChannelName() + " " + result.getMessage());
                }
            }
            status = "共 " + channels.size() + " 个渠道，成功 " + succeeded + " 个。";
        }
        String text = status;
        SwingUtilities.invokeLater(() -> {
            statusField.setText(text);
            setActive(false);
        });
    }

    private static class RefreshWorker extends SwingWorker<Void, Void>
    {
        final PkgToolPanel panel;

        @Override
        protected Void doInBackground()
        {
            panel.statusField.setText("");
            panel.refresh();
            return null;
        }

        RefreshWorker(PkgToolPanel p)
        {
            super();
            panel = p;
        }
    }
}
