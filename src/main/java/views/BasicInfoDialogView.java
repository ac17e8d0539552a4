/*
 * Shows a form that collects gender, birth date and email, using three spinners for year, month
 * and day that are kept consistent with each other. Each spinner listener records its choice in a
 * field. A change of month or year rebuilds the day adapter so it offers 28, 29, 30 or 31 days.
 * The constructor preselects today's date once all adapters are attached, and the getters read the
 * recorded fields or the email box. All day adapters share one `date_list`, which `getDateChoices`
 * clears and refills each time.
 */
package views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sg.vallavio.app.common.IRadioactiveViewListener;
import sg.vallavio.app.common.RadioactiveActivity;
import sg.vallavio.app.common.RadioactiveApp;
import sg.vallavio.app.common.RadioactiveViewController;
import sg.vallavio.themes.ThemesManager;

public class BasicInfoDialogView extends RadioactiveViewController {
	/**
	 * `month` is zero-based to match `Calendar.MONTH` and `Calendar.set`, and the constants are
	 * declared in month order, so a month's position in `month_list` equals its `month` value.
	 */
	public static enum DOBMonth {
		JAN(0), FEB(1), MAR(2), APR(3), MAY(4), JUN(5), JUL(6), AUG(7), SEP(8), OCT(9), NOV(10), DEC(11);
		
		public final int month;
		private DOBMonth(final int month) {
			this.month = month;
		}
	}
	
	private List<String> gender_list = new ArrayList<String>();
	private List<DOBMonth> month_list = new ArrayList<DOBMonth>();
	private List<Integer> year_list = new ArrayList<Integer>();
	/**
	 * Refilled in place by every `getDateChoices` call, so the newest day adapter and the list it
	 * was built on hold the same contents.
	 */
	private List<Integer> date_list = new ArrayList<Integer>();
	
	private final TextView lbl_request;
	private final TextView lbl_gender;
	private final Spinner spn_gender;
	/**
	 * Stays null until the gender spinner reports a selection.
	 */
	private String selectedGender;
	private ArrayAdapter<DOBMonth> monthListAdapter = null;
	private ArrayAdapter<Integer> yearListAdapter = null;
	private ArrayAdapter<Integer> dateListAdapter = null;
	private final TextView lbl_birthdate;
	private final Spinner spn_year;
	private final Spinner spn_month;
	private final Spinner spn_date;;
	private DOBMonth currentSelectedMonth;;
	/**
	 * Zero means no year chosen yet; `getSelectedBirthdate` treats a zero year or day as unset.
	 */
	private int currentSelectedYear = 0;
	private int currentSelectedDate = 0;
	private final TextView lbl_email;
	private final EditText txt_email;
	
	public BasicInfoDialogView(RadioactiveActivity mainActivity, IRadioactiveViewListener _listener) {
		super( "BasicInfoForm", mainActivity, LayoutInflater.from(mainActivity).inflate(RadioactiveApp.shared.getLayoutIdForName("basic_info_dialog"), null), _listener);
		gender_list.clear();
		// Remove duplicates
		for(String gender : getGendersChoice()) {
			if(!gender_list.contains(gender)) {
				gender_list.add(gender);
			}
		}
		
		lbl_request = findTextViewByName("basic_info__lbl_request");
		lbl_gender = findTextViewByName("basic_info__lbl_gender");
        spn_gender = (Spinner) findViewByName("basic_info__spn_gender");
		ArrayAdapter<String> genderListAdapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, gender_list);
		genderListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn_gender.setAdapter(genderListAdapter);
		spn_gender.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> adapter, View view,
	                final int position, final long id) {
	            // The type check skips any item that is not a `String`, leaving `selectedGender`
	            // unchanged.
	            if (adapter.getItemAtPosition(position) instanceof String) {
	                final String selectedItem = (String) adapter.getItemAtPosition(position);
	                selectedGender = selectedItem;
	            }
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	    });
		
		lbl_birthdate = findTextViewByName("basic_info__lbl_birthdate");
		monthListAdapter = new ArrayAdapter<DOBMonth>(mainActivity, android.R.layout.simple_spinner_item, getMonthChoices());
		monthListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearListAdapter = new ArrayAdapter<Integer>(mainActivity, android.R.layout.simple_spinner_item, getYearChoices());
		yearListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Starts with 31 days, matching the widest month, until a month listener narrows it.
		dateListAdapter = new ArrayAdapter<Integer>(mainActivity, android.R.layout.simple_spinner_item, getDateChoices(31));
		dateListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spn_year = (Spinner) findViewByName("basic_info__spn_year");
		spn_year.setAdapter(yearListAdapter);
		spn_year.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> adapter, View view,
	                final int position, final long id) {
	            if (adapter.getItemAtPosition(position) instanceof Integer) {
	                final Integer selectedYear = (Integer) adapter.getItemAtPosition(position);
	                // A year change only matters when February is the current month; for other
	                // months the day count does not depend on the year, so the adapter is left
	                // alone.
	                if (isLeapYear(selectedYear) && currentSelectedMonth == DOBMonth.FEB) {
	                	dateListAdapter = null;
	                	spn_date.setAdapter(null);
	        			dateListAdapter = new ArrayAdapter<Integer>(mainActivity, android.R.layout.simple_spinner_item, getDateChoices(29));
	        			dateListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        			spn_date.setAdapter(dateListAdapter);
	        		} else if (currentSelectedMonth == DOBMonth.FEB) {
	                	dateListAdapter = null;
	                	spn_date.setAdapter(null);
	        			dateListAdapter = new ArrayAdapter<Integer>(mainActivity, android.R.layout.simple_spinner_item, getDateChoices(28));
	        			dateListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        			spn_date.setAdapter(dateListAdapter);
	        		}
	                // Recorded after the rebuild, so the next month change can read the year.
	                currentSelectedYear = selectedYear;
	            }
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	    });
		
		spn_month = (Spinner) findViewByName("basic_info__spn_month");
		spn_month.setAdapter(monthListAdapter);
		spn_month.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> adapter, View view,
	                final int position, final long id) {
	            if (adapter.getItemAtPosition(position) instanceof DOBMonth) {
	                final DOBMonth selectedMonth = (DOBMonth) adapter.getItemAtPosition(position);
	        		// Months are sorted into 31-day, 30-day and February groups, and the day
	        		// adapter is replaced with 1 to that many days.
	        		if (selectedMonth == DOBMonth.JAN || selectedMonth == DOBMonth.MAR || selectedMonth == DOBMonth.MAY || selectedMonth == DOBMonth.JUL
	        				|| selectedMonth == DOBMonth.AUG || selectedMonth == DOBMonth.OCT|| selectedMonth == DOBMonth.DEC){
	        			dateListAdapter = null;
	        			spn_date.setAdapter(null);
	        			dateListAdapter = new ArrayAdapter<Integer>(mainActivity, android.R.layout.simple_spinner_item, getDateChoices(31));
	        			dateListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        			spn_date.setAdapter(dateListAdapter);
	        		}
	        		else if (selectedMonth == DOBMonth.APR || selectedMonth == DOBMonth.JUN || selectedMonth == DOBMonth.SEP || selectedMonth == DOBMonth.NOV){
	        			dateListAdapter = null;
	        			spn_date.setAdapter(null);
	        			dateListAdapter = new ArrayAdapter<Integer>(mainActivity, android.R.layout.simple_spinner_item, getDateChoices(30));
	        			dateListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        			spn_date.setAdapter(dateListAdapter);
	        		}
	        		else if (selectedMonth == DOBMonth.FEB) {
	        			dateListAdapter = null;
	        			spn_date.setAdapter(null);
	        			// Reads the year straight from the year spinner rather than from
	        			// `currentSelectedYear`, so the leap check uses whatever year that spinner
	        			// currently shows.
	        			if (isLeapYear((Integer)spn_year.getSelectedItem())) dateListAdapter = new ArrayAdapter<Integer>(mainActivity, android.R.layout.simple_spinner_item, getDateChoices(29));
	        			else dateListAdapter = new ArrayAdapter<Integer>(mainActivity, android.R.layout.simple_spinner_item, getDateChoices(28));
	        			dateListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        			spn_date.setAdapter(dateListAdapter);
	        		}
	                // Stored after rebuilding so the year listener sees the new month when
	                // deciding whether February needs 28 or 29 days.
	                currentSelectedMonth = selectedMonth;
	            }
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	    });
		
		spn_date = (Spinner) findViewByName("basic_info__spn_date");
		spn_date.setAdapter(dateListAdapter);
		spn_date.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> adapter, View view,
	                final int position, final long id) {
	            if (adapter.getItemAtPosition(position) instanceof Integer) {
	                final Integer selectedDate = (Integer) adapter.getItemAtPosition(position);
	                currentSelectedDate = selectedDate;
	            }
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	    });
		// Runs after all three adapters are attached, because it selects positions within the
		// year, month and day lists.
		initializeDateSpinner(spn_year, spn_month, spn_date);
		
		lbl_email = findTextViewByName("basic_info__lbl_email");
		txt_email = (EditText) findViewByName("basic_info__txt_email");
		txt_email.setHint("email");
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
		
		ThemesManager themesManager = mainActivity.themesManager;

		lbl_request.setText(themesManager.getText("lbl_basic_info_request"));
		lbl_gender.setText(themesManager.getText("lbl_basic_info_gender"));
		lbl_birthdate.setText(themesManager.getText("lbl_basic_info_birthdate"));
		lbl_email.setText(themesManager.getText("lbl_basic_info_email"));
	}
	
	/**
	 * Fixed choices in display order; any repeat here would be dropped by the constructor's
	 * filter.
	 */
	private String[] getGendersChoice() {
		String genders[] = { "Male", "Female", "Not Telling" };
		return genders;
	}
	private List<DOBMonth> getMonthChoices() {
		month_list.clear();
		for (DOBMonth month : DOBMonth.values()) {
			month_list.add(month);
		}
		return month_list;
	}
	
	/**
	 * Covers 1900 through the device's current year inclusive, so index 0 is 1900 and year Y sits
	 * at index Y − 1900.
	 */
	private List<Integer> getYearChoices() {
		year_list.clear();
		final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 1900; i <= currentYear; i++) {
			year_list.add(Integer.valueOf(i));
		}
		return year_list;
	}
	
	/**
	 * Returns 1 to `maxDate`, so a day's index is the day minus one; for example,
	 * `getDateChoices(30)` yields 30 entries ending at 30.
	 */
	private List<Integer> getDateChoices(int maxDate) {
		date_list.clear();
		for (int i = 1; i <= maxDate; i++) {
			date_list.add(Integer.valueOf(i));
		}
		return date_list;
	}
	
	/**
	 * Preselects today and seeds the tracking fields directly, since those fields hold zero or
	 * null until a listener fires.
	 */
	private void initializeDateSpinner(Spinner year, Spinner month, Spinner date) {
		final Calendar now = Calendar.getInstance();
        final int currentYear = now.get(Calendar.YEAR);
        final int currentMonth = now.get(Calendar.MONTH);
        final int currentDate = now.get(Calendar.DAY_OF_MONTH);
        // For today being 15 March of year Y, this selects year index Y − 1900, month index 2 and
        // day index 14, found in the 1-to-31 list built earlier.
        year.setSelection(year_list.indexOf(currentYear));
        month.setSelection(month_list.get(currentMonth).month);
        date.setSelection(date_list.indexOf(currentDate));
        currentSelectedYear = currentYear;
		currentSelectedMonth = month_list.get(currentMonth);
		currentSelectedDate = currentDate;
	}
	
	/**
	 * Sets the year on a calendar and checks whether that year has more than 365 days, following
	 * the calendar rules `Calendar` uses: 2000 gives 366 and true, 1900 gives 365 and false.
	 */
	private boolean isLeapYear(int year) {
		Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        if (cal.getActualMaximum(Calendar.DAY_OF_YEAR) > 365) {
            return true;
        }
		return false;
	}
	
	/**
	 * Starts from the current instant; only when year, day and month are all set are those three
	 * fields overwritten, while the time of day stays at the current clock time.
	 */
	public Calendar getSelectedBirthdate() {
		Calendar cal = Calendar.getInstance();
		if (currentSelectedYear != 0 && currentSelectedDate != 0 && currentSelectedMonth != null) {
			cal.set(currentSelectedYear, currentSelectedMonth.month, currentSelectedDate);
		}
		return cal;
	}
	
	public String getSelectedGender() {
		return selectedGender;
	}
	
	public String getEmail() {
		// Trims leading and trailing spaces, so an input of only spaces returns an empty string.
		return txt_email.getText().toString().trim();
	}

}
