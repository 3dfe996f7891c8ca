/*
 * Wraps a ChatSessionBase for filtered lists and carries its name highlight bounds, both -1 until
 * set.
 */
package fentario.mchatcore.ui.adapter;

import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapterNode;

public class FilterAdapterNode extends BaseFilterAdapterNode<ChatSessionBase>
{
	/**
	 * 数据创建自构造
	 *
	 */
	public FilterAdapterNode(ChatSessionBase data)
	{
		super(data);
	}

	int mNameHighlightStart = -1;
	int mNameHighlightEnd = -1;
}
