// Stand-in for the Kakao SDK's type: the story a share posted.
package com.kakao.kakaostory.response.model;

public class MyStoryInfo {
}
