/*
 * Tag wraps an IsoDep and opens or closes its connection. Both methods print any exception and
 * return normally, so a failed connect only shows up when the next command is sent.
 */
package com.cy.hd_card.utils.nfc;

import android.nfc.tech.IsoDep;

/**
 * ISO 7816 卡片：保存贴入的IsoDep并打开连接，之后的指令都经过这个连接，用完关闭
 */
public class Iso7816 {

    public static class Tag {
        private final IsoDep nfcTag;

        public Tag(IsoDep tag) {
            this.nfcTag = tag;
        }

        public void connect() {
            try {
                nfcTag.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void close() {
            try {
                nfcTag.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
