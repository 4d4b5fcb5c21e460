/*
 * Holds font family, font size and text alignment as strings for a content section; each field
 * stays null until its setter is called.
 */
package netease.permission.sdk.bean;

public class Content {

    private String fontfamily;
    private String fontsize;
    private String textalign;

    public String getFontfamily() {
        return fontfamily;
    }

    public String getFontsize() {
        return fontsize;
    }

    public String getTextalign() {
        return textalign;
    }

    public void setFontfamily(String fontfamily) {
        this.fontfamily = fontfamily;
    }

    public void setFontsize(String fontsize) {
        this.fontsize = fontsize;
    }

    public void setTextalign(String textalign) {
        this.textalign = textalign;
    }
}
