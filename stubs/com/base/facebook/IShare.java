// Stand-in for the maker's Facebook share library: the result of a share.
package com.base.facebook;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public interface IShare {
    void onSuccess(Sharer.Result result);

    void onCancel();

    void onError(FacebookException error);
}
