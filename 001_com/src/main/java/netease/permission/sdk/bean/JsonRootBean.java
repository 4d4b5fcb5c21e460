/*
 * Groups three style sections: title, content and Pbcontent. Each one is null until set, so
 * callers reading nested fields must handle a missing section.
 */
package netease.permission.sdk.bean;

public class JsonRootBean {

    private Content content;
    private Pbcontent pbcontent;
    private Title title;

    public Content getContent() {
        return content;
    }

    public Pbcontent getPbcontent() {
        return pbcontent;
    }

    public Title getTitle() {
        return title;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setPbcontent(Pbcontent pbcontent) {
        this.pbcontent = pbcontent;
    }

    public void setTitle(Title title) {
        this.title = title;
    }
}
