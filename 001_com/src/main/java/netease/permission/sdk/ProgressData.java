/*
 * Plain holder of the count, image URL and texts passed to a progress dialog's init.
 */
package netease.permission.sdk;

public class ProgressData {

    public int totalNum;

    public String picUrl;

    public String message;

    public String title;

    public String describe;
}
