/*
 * Holds one content item of type T together with a checked flag, which is unchecked unless the
 * two-argument constructor sets it.
 */
package fentario.mchatcore.ui.adapter.base;

class BaseSelectorAdapterNode<T> {

	protected T _t;
	private boolean isChecked = false;
	
	public BaseSelectorAdapterNode(T t) {
		this(t, false);
	}
	public BaseSelectorAdapterNode(T t, boolean isChecked) {
		_t = t;
		this.isChecked = isChecked;
	}
	
	public T getContent() {
		return _t;
	}
	
	public void setChecked(boolean check){
		isChecked = check;
	}
	
	public boolean isChecked(){
		return isChecked;
	}
}
