// Stand-in for the crash kit's attachment: a named text file for the upload folder.
package com.netease.androidcrashhandler.other;

public class NTAssociatedFile {
    public final String name;
    public final String content;

    public NTAssociatedFile(String name, String content) {
        this.name = name;
        this.content = content;
    }
}
