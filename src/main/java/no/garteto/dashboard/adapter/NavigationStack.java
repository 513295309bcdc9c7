/*
 * Keeps a stack of navigation steps with the newest at index 0, and ignores a step that equals one
 * already stored (NavigationStep equality compares document identifiers). popStack and probeStack
 * return null when the stack is empty, and getAllSteps returns a copy ordered oldest first.
 */
package no.garteto.dashboard.adapter;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NavigationStack {

	private List<NavigationStep>	mStack;
	private String						mRootNodeName;
	
	public NavigationStack(String rootNodeName){
		mStack = new ArrayList<NavigationStep>();
		mRootNodeName = rootNodeName;
	}

	public String getRootNodeName() {
		return mRootNodeName;
	}

	public void putToStack(NavigationStep step) {
		if (!mStack.contains(step)) {
			Log.e("tag ", step.getTag().getTitle());
			mStack.add(0, step);
		}
	}

	public NavigationStep popStack() {
		NavigationStep step = null;
		if (mStack.size() > 0) {
			step = mStack.get(0);
			mStack.remove(0);
		}
		return step;
	}

	public NavigationStep probeStack() {
		NavigationStep step = null;
		if (mStack.size() > 0) {
			step = mStack.get(0);
		}
		return step;
	}

	public List<NavigationStep> getAllSteps() {
		List<NavigationStep> steps = new ArrayList<NavigationStep>();
		if (mStack.size() != 0) {
			// Walks from the end of the list, so the result runs from the oldest step to the
			// newest.
			for (int i = mStack.size() - 1; i > -1; i--) {
				steps.add(mStack.get(i));
			}
		}
		return steps;
	}

	public void resetStack() {
		mStack.clear();
	}
}
