/*
 * Shows one contact parsed from the vCard text passed in the "vcard" argument. It fills a name,
 * letter initials in place of a picture, and a title-and-company line. It then adds one action
 * button for the first email and one for each telephone number. Taps are handed to
 * EmailClickListener and PhoneClickListener, each given this fragment together with the card or
 * the telephone.
 */
package com.melvovio.app.modules.leadtracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.questsoftwareevents300001293.R;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.ListProperty;
import ezvcard.property.SimpleProperty;
import ezvcard.property.Telephone;
import ezvcard.property.Title;

import java.util.List;

public class AttendeeDetailFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.attendee_detail, container, false);

        String vcardStr = getArguments().getString("vcard");

        // Only the first card in the text is used, even if the string holds several.
        VCard vcard = Ezvcard.parse(vcardStr).first();

        ImageView image = (RoundedImageView) contentView.findViewById(R.id.image);
        TextView name = (TextView) contentView.findViewById(R.id.name);
        TextView sub = (TextView) contentView.findViewById(R.id.sub);

        // The picture is always hidden and the initials view shown instead, whatever the card
        // contains.
        image.setVisibility(View.GONE);
        TextView initial = (TextView) contentView.findViewById(R.id.initial);
        initial.setVisibility(View.VISIBLE);

        SimpleProperty fn = vcard.getFormattedName();

        if (fn != null) {
            // The initials are the first letters of the first two space-separated words. "jane
            // doe" gives "JD", and "Cher" gives "C". Surrounding spaces are ignored, and an
            // empty name gives no initials.
            String[] firstandname = ((String) fn.getValue()).trim().split("\\s+");

            initial.setText(((firstandname[0].length() > 0 ? firstandname[0].substring(0, 1) : "") + (firstandname.length > 1 ? firstandname[1].substring(0, 1) : "")).toUpperCase());

            // With no formatted name, the name and initials views keep whatever the layout gives
            // them.
            name.setText((String) fn.getValue());
        }

        String subname = "";

        ListProperty orgProp = vcard.getOrganization();

        // The sub line is built only when an organization property exists, so a card with a title
        // but no organization shows an empty line.
        if (orgProp != null) {
            String company = "";
            if (orgProp.getValues().size() > 0) {
                company = (String) orgProp.getValues().get(0);
            }

            String function = "";
            if (vcard.getTitles().size() > 0) {
                function = ((Title) vcard.getTitles().get(0)).getValue();
            }

            // Title "CTO" with company "Acme" gives "CTO, Acme". No title gives " Acme", with a
            // leading space. A title with an empty organization gives "CTO, ".
            subname = function + (function.length() > 0 ? ", " : " ") + company;
        }

        sub.setText(subname);


        // Only the first email address gets a button.
        if (vcard.getEmails().size() > 0) {
            ViewStyler.addActionButton(contentView, ((Email) vcard.getEmails().get(0)).getValue(),
                    new EmailClickListener(this, vcard),
                    ViewStyler.getTintedDrawable(getActivity(), R.drawable.icon_email, ThemeColors.getColor("actionImageOverlayColor")))
                    .setBackgroundDrawable(ViewStyler.getDefaultBackground());
        }

        List<Telephone> tel = vcard.getTelephoneNumbers();
        // Unlike email, every telephone number gets its own button, labelled with its text as the
        // card gives it.
        for (Telephone telephone : tel) {
            ViewStyler.addActionButton(contentView,
                    telephone.getText(),
                    new PhoneClickListener(this, telephone),
                    ViewStyler.getTintedDrawable(getActivity(), R.drawable.icon_tel,
                            ThemeColors.getColor("actionImageOverlayColor"))).
                    setBackgroundDrawable(ViewStyler.getDefaultBackground());
        }

        return contentView;
    }
}
