/*
 * Lombok data holder pairing an AWT screen device with its horizontal and vertical UI scale
 * factors.
 */
package com.qihoo.jiagu.bean;

import java.awt.GraphicsDevice;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DisplayInfo {
    private GraphicsDevice displayDevice;
    private double uiScaleX;
    private double uiScaleY;

}
