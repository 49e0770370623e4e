package com.qihoo.jiagu.config;

import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.Color;

public class Theme {

    public static final Color THEME_01 = new Color(0xf0, 0xf0, 0xf0);

    /**
     * #666666
     */
    public static final Color THEME_02 = new Color(0x66, 0x66, 0x66);

    public static final Color THEME_03 = new Color(0x35, 0xda, 0x7b);

    public static final Color THEME_04 = new Color(0xf0, 0xfb, 0xf5);

    public static final Color THEME_05 = new Color(0x8b, 0xe2, 0xb6);

    public static final Color THEME_06 = new Color(0xf0, 0xf7, 0xf3);

    public static final Color THEME_07 = new Color(0xfa, 0xfa, 0xfa);

    /**
     * #333333
     */
    public static final Color THEME_08 = new Color(0x33, 0x33, 0x33);

    /**
     * #30CE69
     */
    public static final Color THEME_09 = new Color(0x30, 0xce, 0x69);

    public static final Color THEME_10 = Color.WHITE;

    /**
     * #26ca77
     */
    public static final Color THEME_11 = new Color(0x26, 0xca, 0x77);

    public static final Color THEME_12 = new Color(0x1d, 0xbe, 0x6c);

    public static final Color THEME_13 = new Color(0x98, 0x98, 0x98);

    /**
     * #07ae4a 绿色，rgb(7,174,74)
     */
    public static final Color THEME_14 = new Color(0x07, 0xae, 0x4a);

    /**
     * #07ae4a 绿色，rgb(7,174,74)
     */
    public static final Color THEME_15 = new Color(0x07, 0xae, 0x4a);

    /**
     * #bee8d0
     */
    public static final Color THEME_16 = new Color(0xBE, 0xE8, 0xD0);

    public static final Color THEME_17 = new Color(0xff, 0x6b, 0x38);

    /**
     * #e4f5ea
     */
    public static final Color THEME_18 = new Color(0xe4, 0xf5, 0xea);

    /**
     * #f1fbf6
     */
    public static final Color THEME_19 = new Color(241, 251, 246);

    public static final Color THEME_20 = new Color(0xff, 0xD7, 0x00);

    /**
     * #f6f6f6 RGB(246, 246, 246)
     */
    public static final Color THEME_21 = new Color(0xf6, 0xf6, 0xf6);

    /**
     * #fcfcfc RGB(252, 252, 252)
     */
    public static final Color THEME_22 = new Color(0xfc, 0xfc, 0xfc);

    /**
     * #4b4a4b
     */
    public static final Color THEME_23 = new Color(0x4b, 0x4a, 0x4b);

    public static final Color THEME_24 = new Color(0x43, 0x44, 0x48);

    public static final Color THEME_25 = new Color(0xe5, 0xe6, 0xe7);

    /**
     * #ebebeb
     */
    public static final Color THEME_26 = new Color(0xeb, 0xeb, 0xeb);

    /**
     * #D9D9D9 RGB(217, 217, 217)
     */
    public static final Color THEME_27 = new Color(0xd9, 0xd9, 0xd9);

    public static final Color THEME_28 = new Color(0x0f, 0x81, 0xff);

    public static final Color THEME_29 = new Color(0xff, 0x9b, 0x29);

    public static final Color THEME_30 = new Color(0xfa, 0xfa, 0xfa);

    /**
     * #808080
     */
    public static final Color THEME_31 = new Color(0x80, 0x80, 0x80);

    public static final Color THEME_32 = new Color(0x07, 0xae, 0x4a);

    public static final Color THEME_33 = new Color(0x4a, 0x48, 0x4a);

    public static final Color THEME_34 = new Color(0xf2, 0xfa, 0xf5);

    public static final Color THEME_35 = new Color(0xd1, 0xe6, 0xd9);

    /**
     * #e2f4e8 RGB(226, 244, 232)
     */
    public static final Color THEME_36 = new Color(0xe2, 0xf4, 0xe8);

    public static final Color THEME_37 = new Color(0xf8, 0xf8, 0xf8);

    public static final Color THEME_38 = new Color(0x06, 0xb7, 0x4a);

    public static final Color THEME_39 = new Color(0x33, 0x33, 0x33);

    public static final Color THEME_40 = new Color(2 & 5, 0xc1, 0x49);

    public static final Color THEME_41 = new Color(0xf5, 0xf5, 0xf5);

    public static final Color THEME_42 = new Color(0xef, 0xf0, 0xf1);

    public static final Color THEME_43 = new Color(0xF2, 0xFA, 0xF5);

    public static final Color THEME_44 = new Color(0x09, 0x77, 0xf2);

    public static final Color THEME_45 = new Color(0x9d, 0x9d, 0x9d);

    public static final Color THEME_46 = new Color(0x55, 0x54, 0x55);

    public static final Color THEME_47 = new Color(0x78, 0x78, 0x78);

    public static final Color THEME_48 = new Color(0xF2, 0xFA, 0xF5);

    public static final Color THEME_49 = new Color(0x24, 0x24, 0x24);

    public static final Color THEME_50 = new Color(0xb1, 0xc7, 0xb9);

    public static final Color THEME_51 = new Color(0x1d, 0xbe, 0x6c);

    public static final Color THEME_52 = new Color(0xd0, 0xd0, 0xd0);

    public static final Color THEME_53 = new Color(0xfe, 0xed, 0xed);

    public static final Color THEME_54 = new Color(0xca, 0xca, 0xca);

    public static final Color THEME_55 = new Color(0xe8, 0xe8, 0xe8);

    public static final Color THEME_56 = new Color(0x35, 0xda, 0x7b);

    public static final Color THEME_57 = new Color(35, 34, 35);

    public static final Color THEME_58 = new Color(0x99, 0x99, 0x99);

    public static final Color THEME_59 = new Color(0xde, 0xee, 0xf6);

    public static final Color THEME_60 = new Color(0xee, 0xee, 0xee);

    public static final Color THEME_61 = new Color(0x22, 0x22, 0x22);

    public static final Color THEME_62 = new Color(0x4d, 0x4d, 0x4d);

    public static final Color THEME_63 = new Color(0x5c, 0x67, 0x60);

    public static final Color THEME_64 = new Color(0xff, 0x3f, 0x3f);

    public static final Color THEME_65 = new Color(0x4c, 0x4c, 0x4c);

    public static final Color THEME_66 = new Color(0xed, 0xed, 0xed);

    public static final Color THEME_67 = new Color(0x2c, 0xc1, 0x76);

    public static final Color THEME_68 = Color.WHITE;

    public static final Color THEME_69 = new Color(63, 62, 63);

    public static final Color THEME_70 = new Color(41, 139, 90);

    public static final Color THEME_71 = new Color(0xfa, 0xfa, 0xfa);

    public static final Color THEME_72 = new Color(0xe9, 0xf8, 0xef);

    public static final Color THEME_73 = new Color(55, 53, 55);

    public static final Color THEME_74 = new Color(0x26, 0xca, 0x77);

    public static final Color THEME_75 = new Color(0x99 & 0xfd, 0x99 & 0xfd, 0x99 & 0xfd);

    public static final Color THEME_76 = new Color(128, 128, 128);

    public static final Color THEME_77 = new Color(255, 81, 12);

    public static final Color THEME_78 = new Color(0xf6, 0xf6, 0xf6);

    public static final Color THEME_79 = new Color(213, 213, 213);

    public static final Color THEME_80 = new Color(7, 174, 74);

    public static final Color THEME_81 = new Color(0xf7, 0x56, 0x54);

    public static final Color THEME_82 = new Color(0xc0, 0xe7, 0xd0);

    public static final Color THEME_83 = new Color(0x47, 0x99, 0xff);

    public static final Color THEME_84 = new Color(0xcc, 0xcc, 0xcc);

    public static final Color THEME_85 = new Color(0xb2, 0xb2, 0xb2);

    public static final Color THEME_86 = new Color(220, 220, 220);

    // the widgets' names for the colors above

    public static final Color textColor = THEME_08;
    public static final Color TEXT_COLOR = THEME_08;
    public static final Color FOREGROUND = THEME_08;
    public static final Color fieldForeground = THEME_08;
    public static final Color inputForeground = THEME_08;
    public static final Color inputTextColor = THEME_08;
    public static final Color labelForeground = THEME_08;
    public static final Color headerText = THEME_08;
    public static final Color secondaryButtonForeground = THEME_08;
    public static final Color labelColor = THEME_02;
    public static final Color closeButtonForeground = THEME_02;
    public static final Color placeholderColor = THEME_58;
    public static final Color disabledText = THEME_58;
    public static final Color hintColor = THEME_13;
    public static final Color inactiveText = THEME_31;
    public static final Color accentColor = THEME_14;
    public static final Color ACCENT_COLOR = THEME_14;
    public static final Color linkColor = THEME_14;
    public static final Color LINK_FOREGROUND = THEME_14;
    public static final Color activeText = THEME_14;
    public static final Color hoverTextColor = THEME_14;
    public static final Color buttonForeground = THEME_14;
    public static final Color gradientColor = THEME_09;
    public static final Color progressColor = THEME_09;
    public static final Color baseColor = THEME_09;
    public static final Color hoverBorderColor = THEME_09;
    public static final Color PRIMARY_COLOR = THEME_11;
    public static final Color BUTTON_BACKGROUND = THEME_11;
    public static final Color buttonBackground = THEME_11;
    public static final Color buttonBorder = THEME_11;
    public static final Color BACKGROUND = THEME_11;
    public static final Color primaryButtonBackground = THEME_11;
    public static final Color PRIMARY_HOVER_COLOR = THEME_03;
    public static final Color BUTTON_ROLLOVER_BACKGROUND = THEME_03;
    public static final Color buttonHover = THEME_03;
    public static final Color buttonRollover = THEME_03;
    public static final Color buttonRolloverBackground = THEME_03;
    public static final Color ROLLOVER_BG = THEME_03;
    public static final Color ROLLOVER_BACKGROUND = THEME_03;
    public static final Color primaryButtonRollover = THEME_03;
    public static final Color hoverColor = THEME_03;
    public static final Color PRIMARY_PRESSED_COLOR = THEME_12;
    public static final Color BUTTON_PRESSED_BACKGROUND = THEME_12;
    public static final Color buttonPressed = THEME_12;
    public static final Color buttonPressedBackground = THEME_12;
    public static final Color PRESSED_BG = THEME_12;
    public static final Color PRESSED_BACKGROUND = THEME_12;
    public static final Color primaryButtonPressed = THEME_12;
    public static final Color pressedColor = THEME_12;
    public static final Color DISABLED_COLOR = THEME_16;
    public static final Color BUTTON_DISABLED_BACKGROUND = THEME_16;
    public static final Color buttonDisabled = THEME_16;
    public static final Color buttonDisabledBackground = THEME_16;
    public static final Color DISABLED_BG = THEME_16;
    public static final Color DISABLED_BACKGROUND = THEME_16;
    public static final Color borderColor = THEME_27;
    public static final Color BORDER_COLOR = THEME_27;
    public static final Color LINE_COLOR = THEME_27;
    public static final Color dividerColor = THEME_27;
    public static final Color DIVIDER = THEME_27;
    public static final Color separatorColor = THEME_27;
    public static final Color toolbarBorder = THEME_27;
    public static final Color BUTTON_BORDER = THEME_27;
    public static final Color secondaryButtonBorder = THEME_27;
    public static final Color closeButtonPressed = THEME_27;
    public static final Color gridColor = THEME_26;
    public static final Color GRID_COLOR = THEME_26;
    public static final Color BUTTON_PRESSED = THEME_26;
    public static final Color secondaryButtonPressed = THEME_26;
    public static final Color closeButtonRollover = THEME_26;
    public static final Color background = THEME_10;
    public static final Color cardBackground = THEME_10;
    public static final Color NORMAL_BACKGROUND = THEME_10;
    public static final Color BUTTON_BAR_BACKGROUND = THEME_10;
    public static final Color secondaryButtonBackground = THEME_10;
    public static final Color contentBackground = THEME_21;
    public static final Color FOOTER_BACKGROUND = THEME_21;
    public static final Color BUTTON_ROLLOVER = THEME_21;
    public static final Color secondaryButtonRollover = THEME_21;
    public static final Color titleBackground = THEME_37;
    public static final Color closeButtonBackground = THEME_37;
    public static final Color toolbarBackground = THEME_07;
    public static final Color BUTTON_DISABLED = THEME_41;
    public static final Color SELECTED_BACKGROUND = THEME_18;
    public static final Color SELECTION_BACKGROUND = THEME_18;
    public static final Color SELECTION_BG = THEME_18;
    public static final Color SELECTION_COLOR = THEME_18;
    public static final Color selectionBackground = THEME_18;
    public static final Color HIGHLIGHT_BACKGROUND = THEME_19;
    public static final Color hoverBackground = THEME_19;

    public static Color parseColor(String color) {
        if (StringUtils2.isBlankString(color, true)) {
            return null;
        }
        color = color.replace(TextDecoder.decode(""), "");

        int r = Integer.parseInt(color.substring(0, 2), 16);
        int g = Integer.parseInt(color.substring(2, 4), 16);
        int b = Integer.parseInt(color.substring(4, 6), 16);

        return new Color(r, g, b);
    }

    public static String toRgbString(Color color) {
        return ConfigAab.decodeString("").formatted(color.getRed(), color.getGreen(), color.getBlue());
    }

    public static String toRgbFormatted(Color color) {
        return TextDecoder.decode("").formatted(color.getRed(), color.getGreen(), color.getBlue());
    }

    public static Color colorOf(String color) {
        return parseColor(color);
    }

    public static Color color(String color) {
        return parseColor(color);
    }

    public static Color colorFor(String color) {
        return parseColor(color);
    }

    public static String toHex(Color color) {
        return toRgbString(color);
    }
}
