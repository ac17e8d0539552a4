/*
 * Holds the four views of one post row: the profile image, the user name, the post text and the
 * date. Each setter checks its argument, stores it and prepares the view for display.
 */
package views.scribblelive;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ScibbleLiveEventPostItemViewHolder {
	/**
	 * All four fields stay null until their setters are called, so the getters return null before
	 * then.
	 */
	private ImageView img_result_profileImage;
	private TextView lbl_result_username;
	private TextView lbl_result_userPost;
	private TextView lbl_result_date;
	
	
    public ImageView getImageViewProfileImage(){
    	return this.img_result_profileImage;
    }
    /**
     * All four setters follow the same rule: a null view throws IllegalArgumentException before
     * any field changes, so the previous view is kept. A non-null view is stored, marked selected
     * and made visible, and a TextView needs the selected state for marquee scrolling if its
     * layout asks for it.
     */
    public void setImageViewProfileImage(ImageView imageView){
        if(imageView ==null)
        {
            throw new IllegalArgumentException("cannot pass null param to view holder");
        }
        this.img_result_profileImage= imageView;
        this.img_result_profileImage.setSelected(true);
        this.img_result_profileImage.setVisibility(View.VISIBLE);
    }
    
    public TextView getTextViewUsername(){
    	return this.lbl_result_username;
    }
    public void setTextViewUsername(TextView textView){
        if(textView ==null)
        {
            throw new IllegalArgumentException("cannot pass null param to view holder");
        }
        this.lbl_result_username= textView;
        this.lbl_result_username.setSelected(true);
        this.lbl_result_username.setVisibility(View.VISIBLE);
    }
    
    public TextView getTextViewUserPost(){
    	return this.lbl_result_userPost;
    }
    public void setTextViewUserPost(TextView textView){
        if(textView ==null)
        {
            throw new IllegalArgumentException("cannot pass null param to view holder");
        }
        this.lbl_result_userPost= textView;
        this.lbl_result_userPost.setSelected(true);
        this.lbl_result_userPost.setVisibility(View.VISIBLE);
    }
    
    public TextView getTextViewDate(){
    	return this.lbl_result_date;
    }
    public void setTextViewDate(TextView textView){
        if(textView ==null)
        {
            throw new IllegalArgumentException("cannot pass null param to view holder");
        }
        this.lbl_result_date= textView;
        this.lbl_result_date.setSelected(true);
        this.lbl_result_date.setVisibility(View.VISIBLE);
    }
    
	
}
