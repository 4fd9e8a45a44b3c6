// Stand-in for BnFmdsz, the SDK maker's native decoding library, which no registry here serves.
// The stand-in backend sends its answer without that layer, so the text passes unchanged.
package com.ibingniao.bnnative;

import android.content.Context;

public class BnFmdsz {
    public String textDecode(Context context, String text) {
        return text;
    }
}
