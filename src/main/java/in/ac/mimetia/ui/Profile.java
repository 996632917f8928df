/*
 * Fills the profile screen from the signed-in user held in the inherited userData, under a toolbar
 * titled with the REDOX extra. The date of birth is formatted as day-month-year, and missing name
 * parts become empty strings. The photo loads as a circle when a URL is present; otherwise a stock
 * icon is shown.
 */
package in.ac.mimetia.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import in.ac.mimetia.R;
import in.ac.mimetia.utilities.AppUtils;
import in.ac.mimetia.utilities.CircleTransform;
import in.ac.mimetia.utilities.fonts.CustomTextView;

public class Profile extends Drawer
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar(getResources().getString(R.string.icon_back), "\t\t" + getIntent().getStringExtra("REDOX"));
        borderToggle.setOnClickListener(this);
        collapsibleBorder.setOnClickListener(this);
        ImageView profileImage  = findViewById(R.id.profile_image);
        findViewById(R.id.profile_top).setBackgroundColor(themeColor);
        ((CustomTextView)findViewById(R.id.profile_father_name)).setText(userData.getUser().getFathersName());
        ((CustomTextView)findViewById(R.id.profile_mother_name)).setText(userData.getUser().getMothersName());
        ((CustomTextView)findViewById(R.id.profile_dob)).setText(AppUtils.formatTimestamp(userData.getUser().getDob(), "dd-MMM-yyyy"));
        // A null part leaves only the joining space, so a first name "A" with a null last name
        // gives "A ".
        String fullName = (userData.getUser().getFirstname() == null ? "" : userData.getUser().getFirstname()) + " " + (userData.getUser().getLastname() == null ? "" : userData.getUser().getLastname());
        ((CustomTextView)findViewById(R.id.profile_name)).setText(fullName);
        ((CustomTextView)findViewById(R.id.profile_grade)).setText((userData.getUser().getCllass().trim() + "  " + userData.getUser().getSection()));
        // Picasso loads the image asynchronously and applies CircleTransform. A null or empty URL
        // falls back to the user_icon drawable.
        if (userData.getUser().getProfileImageUrl() != null && !userData.getUser().getProfileImageUrl().isEmpty())
        {
            Picasso.with(getBaseContext()).load(userData.getUser().getProfileImageUrl()).transform(new CircleTransform()).into(profileImage);
        }
        else profileImage.setImageDrawable(AppUtils.getDrawable(getBaseContext(), R.drawable.user_icon));
    }
}
