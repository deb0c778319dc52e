// Stand-in for the maker's Kakao Story share library: the result of a share.
package com.base.kakaoshare;

import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.exception.KakaoException;

public interface IShare {
    void onNotKakaoStoryUser();

    void onSessionClosed(ErrorResult errorResult);

    void onFailure(ErrorResult errorResult);

    void onSuccess(MyStoryInfo myStoryInfo);

    void onAuthFailure(KakaoException e);
}
