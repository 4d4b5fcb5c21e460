/*
 * Plain holder for a dialog's button texts, title, content and checkbox text; isCancelable starts
 * false.
 */
package netease.permission.sdk;

public class DialogData {

    public String mainString;   // 主按钮
    public String secondaryString;//副按钮
    public boolean isCancelable = false;

    public String title;
    public String content;
    public String checkBoxString; //自定义CheckBox的文案

}
