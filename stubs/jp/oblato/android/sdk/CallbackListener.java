// Stand-in for the mixi SDK's CallbackListener: a plain sign-in stand-in, no network.
package jp.oblato.android.sdk;

import android.os.Bundle;

public interface CallbackListener {

    void onComplete(Bundle values);

    void onCancel();

    void onError(ErrorInfo e);

    void onFatal(ErrorInfo e);
}
