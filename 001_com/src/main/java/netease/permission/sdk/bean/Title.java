/*
 * Holds font family, font size and text alignment strings for a title section; all are null until
 * set.
 */
package netease.permission.sdk.bean;

public class Title {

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
