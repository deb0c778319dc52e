// Stand-in for the maker's Twitter share library: the result of a share.
package com.base.twitter;

public interface IShare {
    void success();

    void cancle();

    void failure();

    void authFailure();
}
