/*
 * Holds font family and font size as strings, with no alignment field; both are null until set.
 */
package netease.permission.sdk.bean;

public class Pbcontent {

    private String fontfamily;
    private String fontsize;

    public String getFontfamily() {
        return fontfamily;
    }

    public String getFontsize() {
        return fontsize;
    }

    public void setFontfamily(String fontfamily) {
        this.fontfamily = fontfamily;
    }

    public void setFontsize(String fontsize) {
        this.fontsize = fontsize;
    }
}
