package kr.welvazo.global;

import android.view.View;

/**
 * Events from the lists, the speech and Wi-Fi helpers and Moa to whoever shows them.
 */
public interface onEvent {
    void onClick(View view, int position);

    void onClick(String[] strCmd, View view, int position);

    void onMessage(Global.MessageType type, Object obj);
}
