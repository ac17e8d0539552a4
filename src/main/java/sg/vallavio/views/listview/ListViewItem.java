package sg.vallavio.views.listview;

import android.view.View;

public interface ListViewItem {

	public View createView();
	
	public boolean isConvertable(View otherView);
	
	public void convertView(View target);
	
}
