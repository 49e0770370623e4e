package com.qihoo.jiagu.ui.info2;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.qihoo.jiagu.bean.VersionReleaseInfo;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The update offer that the version check opens. */
class UpdateDialogTest {

    @Test
    void releaseWithoutDetailLinesStillBuildsTheDialog() throws Exception {
        VersionReleaseInfo release = new VersionReleaseInfo();
        release.setDetailList(new ArrayList<>());
        UpdateDialog[] dialog = new UpdateDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = UpdateDialog.getInstance(release));
        assertNotNull(dialog[0]);
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
    }
}
