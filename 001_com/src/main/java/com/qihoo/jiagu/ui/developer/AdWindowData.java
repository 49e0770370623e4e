package com.qihoo.jiagu.ui.developer;

import java.awt.image.BufferedImage;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What an {@link AdWindow} shows: its images in turn and the seconds before it may be closed.
 */
@Getter
@AllArgsConstructor
public class AdWindowData {
    private long countdownSeconds;
    private List<BufferedImage> configs;
}
