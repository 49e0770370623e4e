/*
 * One row of the VIP table: name fills column 0 and description column 1, while clickable decides
 * the colour, underline and whether link is opened.
 */
package com.qihoo.jiagu.ui.developer;

class VipEntry {
    public boolean clickable;
    public String name;
    public String link;
    public String description;

    public VipEntry(String name, String description, boolean clickable, String link) {
        this.name = name;
        this.description = description;
        this.clickable = clickable;
        this.link = link;
    }
}
