/*
 * Caches one AQuery per context and sets TextView text from string resources whose names carry an
 * s_ prefix.
 */
package net.caltano.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.lang.ref.WeakReference;

public final class ViewUtils {

    private static WeakReference<AQuery> queryRef;
    private static WeakReference<Context> contextRef;

    /**
     * Reused only while the same context instance is passed and the cached AQuery has not been
     * collected; otherwise both references are replaced. synchronized guards the two static
     * fields.
     */
    public static synchronized AQuery getAQuery(Context context) {
        AQuery query = null;
        // A helper is reused only for the screen it was built for.
        if (queryRef != null && contextRef.get() == context) {
            query = queryRef.get();
        }
        if (query == null) {
            query = new AQuery(context);
            queryRef = new WeakReference<>(query);
            contextRef = new WeakReference<>(context);
        }
        return query;
    }

    /**
     * 设置View的文本
     */
    public static void setTextByKey(TextView v, String key) {
        if(v!=null && key != null){
            String resName = key;
            // For example, key "title" looks up s_title in this app's strings; if it is missing,
            // the literal "title" is shown. A null key clears the text.
            if (!key.startsWith("s_")) {
                resName = "s_" + key;
            }
            Context c = v.getContext();
            int raw_id = 0;
            if(!TextUtils.isEmpty(resName) && resName.startsWith("s_"))
                raw_id = c.getResources().getIdentifier(resName ,"string", c.getPackageName());
            if (raw_id != 0) {
                v.setText(raw_id);
                return;
            }
            v.setText(key);
        }else if(v!=null){
            v.setText(null);
        }
    }

}
