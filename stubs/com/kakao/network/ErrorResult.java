// Stand-in for the Kakao SDK's type: a failed request's error.
package com.kakao.network;

public class ErrorResult {
}
