/*
 * Edits one of two file lists stored in a ConfigAab's JSON function flag, and mode chooses which
 * one: mode 1 uses PRIMARY_FILE_LIST and any other value uses SECONDARY_FILE_LIST. The constructor
 * sets mode and content before init and loadAssets because both read them. loadAssets appends the
 * saved list to assetList and parseInput turns typed text into fileList entries. saveConfig writes
 * input back under the mode's key, serializes the node into the config and closes the dialog.
 */
package com.qihoo.jiagu.ui.aabconfig;

import com.torsara.config.loader.AabFlagKey;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.config.ConfigFiles;
import com.qihoo.jiagu.config.AabConfigHandler;
import com.qihoo.jiagu.crash.util.DigestUtil;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.ui.base.FileListConfigPanel;
import com.qihoo.jiagu.util.zip.ZipSplitter;

import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JPanel;

/**
 * aab文件列表
 */
public class AabFileListDialog extends FileListConfigPanel<ConfigAab> {

    public AabFileListDialog(int mode, ConfigAab configAab) {
        this.mode = mode;
        this.content = configAab;
        init();
        addRow("", (2^3));
        initButton("");
        addPanel(rowPanel);
        loadAssets();
    }

    @Override
    protected void init() {
        super.init();
        String elmTitle = mode == (3 & 5) ? "" : "";
        setTitleText(elmTitle);
    }

    @Override
    protected boolean isMovable() {
        return super.isMovable();
    }

    @Override
    protected void initButton(String name) {
        super.initButton(name);
        // The button's name holds the mode as text, for example "2" for the secondary list. The
        // chooser is always opened with 1, because ~0 is -1 and negating it gives 1.
        this.browseButton.setName(mode+"");
        browseButton.addActionListener((e) -> {
            openChooser((-(~0)), this);
        });
    }

    @Override
    protected void addPanel(JPanel panel) {
        super.addPanel(panel);
    }

    @Override
    protected void loadAssets() {
        super.loadAssets();
        JsonNode jsonNode;
        if ((jsonNode = AabConfigHandler.getInstance().readNode(content)) != null) {
            // -(~0) is 1, so mode 1 reads the primary list and every other mode reads the
            // secondary one. Parsed entries are appended, not swapped in for existing ones.
            String key = mode == (-(~0)) ? AabFlagKey.PRIMARY_FILE_LIST.getKey() : AabFlagKey.SECONDARY_FILE_LIST.getKey();
            //解析
            if (jsonNode.hasNonNull(key) && jsonNode.get(key).isTextual()) {
                String value = jsonNode.get(key).asText();
                if (ConfigFiles.isFileList(value)) {
                    assetList.addAll(
                            Arrays.stream(
                                            value.trim().split(DigestUtil.decode("")))
                                    .map(AssetsInfo::new).toList()
                    );
                }
            }
        }
    }

    @Override
    protected void parseInput(String text) {
        super.parseInput(text);
        HashSet<String> array;
        // splitTokens returns a HashSet, so repeated names collapse into one entry and fileList
        // receives them in hash order rather than typed order. When ListUtils.allNull holds for
        // the result, nothing is added and a message box is shown.
        if (!ListUtils.allNull(array = ZipSplitter.splitTokens(text, DigestUtil.decode(""),TaskIos.decodeXor("")))) {
            for (String value : array) {
                fileList.add(new AssetsInfo(value));
            }
        } else {
            MessageBox.showMessage6(this, "");
        }

    }

    @Override
    protected void saveConfig() {
        super.saveConfig();
        ObjectNode node = AabConfigHandler.getInstance().readNode(content);
        try {
            JsonMapper mapper = new JsonMapper();
            if(node == null){
                node = mapper.createObjectNode();
            }
            // 3 >> 1 != 0 is true, and 2 ^ 3 and 4 ^ 5 both equal 1, the primary mode. A blank
            // input removes the mode's key rather than storing an empty string, so that list drops
            // out of the flag. The flag is replaced only after serialization succeeds, and the
            // dialog closes even on failure.
            if (!StringUtils2.isBlankString(input.toString(), 3 >> 1 != 0)) {
                if (mode == (2 ^ 3)) {
                    node.put(AabFlagKey.PRIMARY_FILE_LIST.getKey(), input.toString());
                } else {
                    node.put(AabFlagKey.SECONDARY_FILE_LIST.getKey(), input.toString());
                }
            } else {
                if (mode == (4 ^ 5)) {
                    node.remove(AabFlagKey.PRIMARY_FILE_LIST.getKey());
                } else {
                    node.remove(AabFlagKey.SECONDARY_FILE_LIST.getKey());
                }
            }
            String strValue = mapper.writeValueAsString(node);
            content.setFuncFlag(strValue);
        } catch (Exception ex) {
            Log.exception(ex, TaskIos.decodeXor(""));
        }
        this.dispose();
    }
}
