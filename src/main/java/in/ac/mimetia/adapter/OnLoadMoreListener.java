/*
 * Callback NoticeAdapter fires when scrolling brings the list's end near.
 */
package in.ac.mimetia.adapter;

public interface OnLoadMoreListener {
    void onLoadMore();
}
