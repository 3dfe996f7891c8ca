/*
 * Wraps one item for BaseFilterAdapter together with a highlight range; both ends stay -1 until
 * set, and the adapter sorts matches by the start value.
 */
package fentario.mchatcore.ui.adapter.base;

public abstract class BaseFilterAdapterNode<T> {
    private int mHighlightStart = -1;
    private int mHighlightEnd = -1;
    protected T mData;

    public BaseFilterAdapterNode(T data) {
        mData = data;
    }

    public T getContent() {
        return mData;
    }

    public int getHighlightStart() {
        return mHighlightStart;
    }

    public void setHighlightStart(int start) {
        mHighlightStart = start;
    }

    public int getHighlightEnd() {
        return mHighlightEnd;
    }

    public void setHighlightEnd(int end) {
        mHighlightEnd = end;
    }
}
