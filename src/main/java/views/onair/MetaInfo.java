/*
 * A list row that shows the current program, artist and track on the on-air screen. createView
 * inflates the "meta_info" layout, fills a MetaInfoViewHolder and stores it as the view's tag, and
 * convertView rebinds a row that isConvertable accepts. Binding keeps the bound labels in fields,
 * so the updateMeta overloads can later rewrite them in place; before any binding those fields are
 * null and the updates change no labels. When no song metadata is known, the artist and track
 * labels fall back to the last played station's name and description. The activity is cast to
 * XMainActivity during binding and updates.
 */
package views.onair;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import net.misalia.XMainActivity;
import net.misalia.api.RadioShow;

import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactivePrefs;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.audio.Song;
import sg.vallavio.audio.Station;
import sg.vallavio.service.RadioactiveAudioStatus;
import sg.vallavio.utils.StringUtils;

import views.listview.ListViewItem;

public class MetaInfo implements ListViewItem {
	
	private final RadioactiveActivity activity;
	/**
	 * Song whose artist and title fill the labels; when null, binding falls back to the last
	 * played station.
	 */
	private Song currentMeta;
	/**
	 * Labels from the most recently bound holder, so updateMeta writes to the row bound last; null
	 * until setValueToItemViewHolder runs.
	 */
	private TextView lbl_artist;
	private TextView lbl_track;
	private TextView lbl_program;
	
	private RadioShow currentShow;
    
    /**
     * Constructor
     * @param activity RadioactiveActivity
     */
    public MetaInfo(final RadioactiveActivity activity, RadioShow currentShow) {
        this.activity = activity;
        //Take the current meta from the audio status while a station is playing
        if(RadioactiveAudioStatus.shared.getPlayerStatus().isPlayingStation() ) {
        	Song currMeta = RadioactiveAudioStatus.shared.currentMeta;
            if(currMeta != null) {
            	currentMeta = currMeta;
            }
        }
        
        this.currentShow = currentShow;
    }
    
    
    /************************************ Overrides ListViewItem **************************************************************************************************************************/
    @Override
    public View createView() {
        final Context context = activity;
        //Create the view
        final LayoutInflater infalInflater = LayoutInflater.from(context);
        final int listItemResId = RadioactiveApp.shared.getLayoutIdForName("meta_info");
        // Inflated without a parent and returned to the list for attaching.
        View listItem = infalInflater.inflate(listItemResId, null);
        
        //Create ViewHolder
        final MetaInfoViewHolder viewHolder = new MetaInfoViewHolder();
        
        final TextView lbl_currentProgramTitle = RadioactiveViewController.findTextViewByName(listItem, "meta__lbl_currentProgramTitle");
        viewHolder.setTextViewCurrentProgramTitle(lbl_currentProgramTitle);
        final TextView lbl_currentProgramName = RadioactiveViewController.findTextViewByName(listItem, "meta__currentProgramName");
        viewHolder.setTextViewCurrentProgramName(lbl_currentProgramName);
        final TextView lbl_artistName = RadioactiveViewController.findTextViewByName(listItem, "meta__currentArtistName");
        viewHolder.setTextViewArtistName(lbl_artistName);
        final TextView lbl_songTitle = RadioactiveViewController.findTextViewByName(listItem, "meta__currentTrackTitle");
        viewHolder.setTextViewSongTitle(lbl_songTitle);
        
        // Binding also stores the label references that the updateMeta methods write to later.
        this.setValueToItemViewHolder(viewHolder);
        listItem.setTag(viewHolder);
        
        return listItem;
    }


    @Override
    public void convertView(final View listItem) {
    	
        // Assumes the tag is a MetaInfoViewHolder, which isConvertable checks; any other tag makes
        // this cast throw ClassCastException.
        final MetaInfoViewHolder holder = (MetaInfoViewHolder) listItem.getTag();
               
        this.setValueToItemViewHolder(holder);
    }
    

    @Override
    public boolean isConvertable(final View listItem) {
        final Object tag = listItem.getTag();
        return (tag instanceof MetaInfoViewHolder);
    }
    
    private void setValueToItemViewHolder(final MetaInfoViewHolder viewHolder) {
    	// One theme key is used for all four labels at bind time, while updateMeta uses
    	// "lbl_common_text_white" instead.
    	final String fontName = "lbl_common_title_text";
    	
    	final TextView lbl_currentProgramTitle = viewHolder.getTextViewCurrentProgramTitle();
    	if (lbl_currentProgramTitle  != null) {
    		lbl_currentProgramTitle.setText( activity.themesManager.getText("lbl_program_title_current") );
    		activity.themesManager.themeTextLabel(viewHolder.getTextViewCurrentProgramTitle(), fontName);
        }
    	
    	final TextView lbl_programName = viewHolder.getTextViewCurrentProgramName();
    	if (lbl_programName  != null) {
    		lbl_program = lbl_programName;
    		
    		if(currentShow != null) {
    			lbl_programName.setText(currentShow.getTitle());
    		}
    		else
    		{
    			// Cleared explicitly so a reused row does not keep the title of a show it showed
    			// before.
    			lbl_programName.setText("");
    		}
    		activity.themesManager.themeTextLabel(viewHolder.getTextViewCurrentProgramName(), fontName);
        }
    	
    	
    	final TextView lbl_artist = viewHolder.getTextViewArtistName();
    	if (lbl_artist != null) {
    		this.lbl_artist = lbl_artist;
    		if(currentMeta != null) {
    			lbl_artist.setText(currentMeta.artist); 
    		}
    		else
    		{
    			//init with last played station name
    			final String lastPlayedStationId = ((XMainActivity)activity).readFromSharedPrefs("last.played.station.id");
                // If no station comes back here, the label keeps whatever text it already had.
                Station lastPlayedStation = RadioactivePrefs.shared().getStationOrDefault(lastPlayedStationId);
                if(lastPlayedStation != null) {
                	lbl_artist.setText(lastPlayedStation.name.toUpperCase(Locale.ENGLISH));
                }
    		}
    		
    		activity.themesManager.themeTextLabel(viewHolder.getTextViewArtistName(), fontName);
    		
    		// Set after theming, so it is the last typeface applied to the artist label.
    		lbl_artist.setTypeface( ((XMainActivity)activity).boldTextType);
        }
    	
    	final TextView lbl_track = viewHolder.getTextViewSongTitle();
    	if (lbl_track != null) {
    		this.lbl_track = lbl_track;
    		  		
    		if(currentMeta != null) {
    			lbl_track.setText(currentMeta.title); 
    		}
    		else
    		{
    			//init with last played station description
    			final String lastPlayedStationId = ((XMainActivity)activity).readFromSharedPrefs("last.played.station.id");
                Station lastPlayedStation = RadioactivePrefs.shared().getStationOrDefault(lastPlayedStationId);
                if(lastPlayedStation != null) {
                	// An empty or null description yields empty text; otherwise the description is
                	// upper-cased the same way as the station name above.
                	lbl_track.setText(!StringUtils.IsNullOrEmpty(lastPlayedStation.description)? lastPlayedStation.description.toUpperCase(Locale.ENGLISH) : ""); 
                }
    		}
    		
    		activity.themesManager.themeTextLabel(viewHolder.getTextViewSongTitle(), fontName);
        }
        
    }
    
    /**
     * Stores the new song even when it is null; a null song leaves the labels as they are, but the
     * next binding then shows the last played station instead.
     */
    public void updateMeta(Song newMeta) {
    	currentMeta = newMeta;
    	if(currentMeta == null) {
    		return;
    	}
    	if(currentShow != null) {
    		if(lbl_program != null) {
    			lbl_program.setText(currentShow.getTitle()); 
    			activity.themesManager.themeTextLabel(lbl_program, "lbl_common_text_white");
    		}
    	}
    	if(lbl_artist != null) {
    		lbl_artist.setText(currentMeta.artist);
    		lbl_artist.setTextColor(Color.WHITE);
    		lbl_artist.setTypeface( ((XMainActivity)activity).boldTextType);
    	}
    	  	
    	if(lbl_track != null) {
    		lbl_track.setText(currentMeta.title);
    		activity.themesManager.themeTextLabel(lbl_track, "lbl_common_text_white");
    	}
    }
    
    /**
     * Leaves currentMeta unchanged, so a later rebind shows the stored song again; the name and
     * description are not upper-cased here, unlike the fallback at bind time.
     */
    public void updateMeta(Station newStation) {
    	if(newStation == null) {
    		return;
    	}
    	if(lbl_artist != null) {
    		lbl_artist.setText(newStation.name);
    		lbl_artist.setTextColor(Color.WHITE);
    		lbl_artist.setTypeface( ((XMainActivity)activity).boldTextType);
    	}
    	  	
    	if(lbl_track != null) {
    		lbl_track.setText(newStation.description);
    		activity.themesManager.themeTextLabel(lbl_track, "lbl_common_text_white");
    	}
    }


	/**
	 * Only stores the show; the program label changes at the next binding or the next updateMeta
	 * call with a non-null song.
	 */
	public void updateCurrentProgram(RadioShow currentProgram) {
		currentShow = currentProgram;		
	}
}
