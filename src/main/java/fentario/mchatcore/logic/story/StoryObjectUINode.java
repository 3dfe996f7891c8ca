/*
 * Pairs a story with the per-item display state the UI needs. toDataNodeArray wraps each story in
 * order into a new list and shares the StoryObject instances without copying them.
 */
package fentario.mchatcore.logic.story;

import java.util.ArrayList;

import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.ui.view.story.StoryContentShowTextView;

/**
 * Wraps a StoryObject for use by the UI.
 */
public class StoryObjectUINode {
	
	public StoryObject mStoryObject = null;
	public StoryObjectUINode(StoryObject storyObject) {
		mStoryObject = storyObject;
	}
	public static ArrayList<StoryObjectUINode> toDataNodeArray(ArrayList<StoryObject> storyObjectArray) {
		ArrayList<StoryObjectUINode> ret = new ArrayList<StoryObjectUINode>();
        for (StoryObject obj : storyObjectArray) {
			ret.add(new StoryObjectUINode(obj));
		}
		return ret;
	}
	
	/**
	 * Each node starts with ENone and keeps its own text display state, separate from the wrapped
	 * story.
	 */
	public StoryContentShowTextView.TTextShowStatus mTextShowStatus = StoryContentShowTextView.TTextShowStatus.ENone;
}
