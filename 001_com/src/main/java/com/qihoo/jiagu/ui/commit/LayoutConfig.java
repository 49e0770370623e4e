package com.qihoo.jiagu.ui.commit;

/**
 * 任务详情窗口各面板的网格布局尺寸
 */
public abstract class LayoutConfig {
    public abstract int[] mainPanelColumnWidths();

    public abstract double[] mainPanelColumnWeights();

    public abstract int[] mainPanelRowHeights();

    public abstract double[] mainPanelRowWeights();

    public abstract int[] infoPanelColumnWidths();

    public abstract double[] infoPanelColumnWeights();

    public abstract int[] infoPanelRowHeights();

    public abstract double[] infoPanelRowWeights();

    public abstract int[] detailPanelColumnWidths();

    public abstract double[] detailPanelColumnWeights();

    public abstract int[] detailPanelRowHeights();

    public abstract double[] detailPanelRowWeights();

    public abstract void setInfoPanelColumnWidths(int[] infoPanelColumnWidths);

    public abstract void setInfoPanelColumnWeights(double[] infoPanelColumnWeights);

    public abstract void setInfoPanelRowHeights(int[] infoPanelRowHeights);

    public abstract void setDetailPanelColumnWidths(int[] detailPanelColumnWidths);

    protected abstract boolean canEqual(Object other);
}
