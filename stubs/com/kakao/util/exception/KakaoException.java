// Stand-in for the Kakao SDK's type: an authorization error.
package com.kakao.util.exception;

public class KakaoException extends Exception {
}
