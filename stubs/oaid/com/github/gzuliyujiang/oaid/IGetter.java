/*
 * Stand-in for the OAID library, which no registry reachable here serves; not the real library. It lets
 * com.fenranex.core build and be tested, and is kept out of its jar: an app brings the real library.
 */
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
