/*
 * Shows the signed-in user's meetings in two tabs, ongoing and ended, and opens a detail or order
 * screen when a row is tapped. initWiget wires the tab clicks, row taps, title and back button,
 * then calls getData for the tab type last recorded on the AppUtil singleton. getData reuses the
 * list cached on AppUtil when it exists and the update flag is false. Otherwise it posts a
 * get_my_meetings_all request through AccountAsync, parses the reply with jsonToObject and
 * getExpertItemFromJson, stores the result back on AppUtil and rebuilds the adapter. Row taps
 * index into the AppUtil list for the current type, so getData must have stored that list first.
 */
package com.obnotra.apps.wepeers.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotra.apps.wepeers.activities.Meeting_Activity;
import com.obnotra.apps.wepeers.adapters.AdapterListMeet;
import com.obnotra.apps.wepeers.api.APIHelper;
import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.api.delegate.Delegate;
import com.obnotra.apps.wepeers.common.AppUtil;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.obnotra.apps.wepeers.objects.MeetingDetail;
import com.liaofu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_To_Meet extends Fragment
{
	/**
	 * Created for each server load and dismissed in both onSuccess and onFail.
	 */
	public ProgressDialog pd;
	/**
	 * Host activity, set in onCreateView; used for colors, the progress dialog, adapters and
	 * fragment changes, so it must be set before initWiget runs.
	 */
	public Meeting_Activity parent;

	/**
	 * Last list parsed from a server reply; the same object is stored on AppUtil and handed to the
	 * adapter.
	 */
	private List<MeetingDetail> listMeetings;
	private ListView listViewMeeting;
	private ImageView imgBackPressTop;
	/**
	 * Replaced by a new AdapterListMeet on every getData path; row taps read its data list in the
	 * need_rating case.
	 */
	public AdapterListMeet adapter;
	private TextView leftText;
	private TextView rightText;
	private TextView titleTop;

	/**
	 * Passed into each AdapterListMeet that is created.
	 */
	private View topBanner;
	/**
	 * Tab underline indicators; each tab switch makes one visible and the other GONE.
	 */
	private View selectLeft;
	private View selectRight;

	/**
	 * Placeholder shown instead of rows when the loaded list is empty.
	 */
	private LinearLayout lnShowNothing;
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate (R.layout.frag_my_meeting, container, false);
		// The cast needs the host to be a Meeting_Activity; any other host throws
		// ClassCastException here.
		parent = (Meeting_Activity) getActivity ();
		initWiget (view);

		return view;
	}
	public void initToolbar()
	{



	}

	public void initWiget (View v)
	{
		// Starts empty so the field is never null before the first server reply replaces it.
		listMeetings = new ArrayList<MeetingDetail>();


		topBanner = v.findViewById (R.id.topBanner);
		lnShowNothing = (LinearLayout) v.findViewById (R.id.lnShowNothing);
		listViewMeeting = (ListView) v.findViewById (R.id.listViewMeeting);
		imgBackPressTop = (ImageView) v.findViewById (R.id.btChatBackPress);
		rightText = (TextView) v.findViewById (R.id.rightText);
		leftText = (TextView) v.findViewById (R.id.leftText);
		titleTop = (TextView) v.findViewById (R.id.titleTop);
		selectLeft = (View) v.findViewById (R.id.selectLeft);
		selectRight = (View) v.findViewById (R.id.selectRight);

		// Ended tab: moves the underline to the right, highlights the right label and loads the
		// ended list.
		v.findViewById (R.id.endedMeeting).setOnClickListener (
			new View.OnClickListener ()
			{

				@Override
				public void onClick (View v)
				{
					selectLeft.setVisibility (View.GONE);
					selectRight.setVisibility (View.VISIBLE);

					leftText.setTextColor (parent.getResources ().getColor (
							R.color.txt_color_gray));
					rightText.setTextColor (parent.getResources ().getColor (
							R.color.bg_expert));

					getData ("ended");
				}
			});
		// Ongoing tab: the mirror image, underline and highlight on the left, loading the ongoing
		// list.
		v.findViewById (R.id.meetingGoing).setOnClickListener (
			new View.OnClickListener ()
			{

				@Override
				public void onClick (View v)
				{
					selectLeft.setVisibility (View.VISIBLE);
					selectRight.setVisibility (View.GONE);

					leftText.setTextColor (parent.getResources ().getColor (
							R.color.bg_expert));
					rightText.setTextColor (parent.getResources ().getColor (
							R.color.txt_color_gray));

					getData ("ongoing");
				}
			});

		// Restores the tab recorded on AppUtil; the stored type must be non-null, and any value
		// other than "ended" falls to the ongoing branch.
		if (AppUtil.getInstance ().getTypeMeetingList ().equals ("ended"))
		{
			getData ("ended");
			selectLeft.setVisibility (View.GONE);
			selectRight.setVisibility (View.VISIBLE);

			leftText.setTextColor (parent.getResources ().getColor (
					R.color.txt_color_gray));
			rightText.setTextColor (parent.getResources ().getColor (
					R.color.bg_expert));
		}
		else
		{
			getData ("ongoing");
			selectLeft.setVisibility (View.VISIBLE);
			selectRight.setVisibility (View.GONE);

			leftText.setTextColor (parent.getResources ().getColor (
					R.color.bg_expert));
			rightText.setTextColor (parent.getResources ().getColor (
					R.color.txt_color_gray));
		}

		// getData gives the adapter the same list it stores on AppUtil for the current type, so
		// the tapped position indexes the matching meeting in that cached list.
		listViewMeeting.setOnItemClickListener (new AdapterView.OnItemClickListener ()
		{
			@Override
			public void onItemClick (AdapterView<?> parent, View view,
					int position, long id)
			{
				if (AppUtil.getInstance ().getTypeMeetingList ()
						.equals ("ongoing"))
				{
					// The tapped meeting is stored on AppUtil as the checked item before
					// navigating, so the next fragment can read it.
					AppUtil.getInstance ().setMeetingItemCheck (
							AppUtil.getInstance ().getMeetingItemsListGoingOn ()
									.get (position));

					// Status decides the screen: "need_payment" opens Frag_To_Meet_Detail,
					// "need_rating" opens nothing, any other status opens Frag_Order.
					if (AppUtil.getInstance ().getMeetingItemsListGoingOn ()
							.get (position).getMeetingStatus ()
							.equals ("need_payment"))
					{
						Frag_To_Meet.this.parent
								.changeFragment (new Frag_To_Meet_Detail ());
					}
					else if (AppUtil.getInstance ().getMeetingItemsListGoingOn ()
							.get (position).getMeetingStatus ()
							.equals ("need_rating"))
					{
						if (adapter.getDataList ().get (position)
								.getCustomerItem ().getExpId ()
								.equals (AppUtil.getInstance ().getUid ()))
						{
						}
					}
					else
					{
						Frag_To_Meet.this.parent
								.changeFragment (new Frag_Order ());
					}
				}
				else if (AppUtil.getInstance ().getTypeMeetingList ()
						.equals ("ended"))
				{
					// Ended meetings have no need_rating case: only "need_payment" opens the
					// detail screen, everything else opens Frag_Order.
					AppUtil.getInstance ().setMeetingItemCheck (
							AppUtil.getInstance ().getMeetingItemsListEnded ()
									.get (position));

					if (AppUtil.getInstance ().getMeetingItemsListEnded ()
							.get (position).getMeetingStatus ()
							.equals ("need_payment"))
					{
						Frag_To_Meet.this.parent
								.changeFragment (new Frag_To_Meet_Detail ());
					}
					else
					{
						Frag_To_Meet.this.parent
								.changeFragment (new Frag_Order ());
					}
				}
			}
		});
		// A show-element check of 0 picks the first title; any other value picks the second.
		if (AppUtil.getInstance ().getShowElementCheck () == 0)
		{
			titleTop.setText ("我的约见");
		}
		else
		{
			titleTop.setText ("我预约的专家");
		}

		imgBackPressTop.setOnClickListener (new View.OnClickListener ()
		{
			@Override
			public void onClick (View view)
			{
				// Back icon defers to the activity's own back handling.
				parent.onBackPressed ();
			}
		});

	}
	/**
	 * No reload happens here; the list changes only on tab clicks or when initWiget runs again.
	 */
	public void onResume()
	{
	super.onResume();
	
	}

	private static String LOG_TAG = Frag_To_Meet.class.getSimpleName ();

	// Shows the cached list when it is up to date, otherwise loads it from the server
	public void getData (final String type)
	{

		if (AppUtil.getInstance ().getShowElementCheck () == 0)
		{

		}

		// Cache path: used only when the requested list is already on AppUtil and the update flag
		// is false. For example, a cached ongoing list of 0 items shows lnShowNothing with the
		// bg_none background, while 3 items hide it and use bg_list_view.
		if (AppUtil.getInstance ().getMeetingItemsListGoingOn () != null
				&& type.equals ("ongoing")
				&& !AppUtil.getInstance ().isCheckDataUpadte ())
		{
			
			leftText.setTextColor (parent.getResources ().getColor (
					R.color.bg_expert));
			rightText.setTextColor (parent.getResources ().getColor (
					R.color.txt_color_gray));
			if (AppUtil.getInstance ().getMeetingItemsListGoingOn ().size () == 0)
			{
				lnShowNothing.setVisibility (View.VISIBLE);
				listViewMeeting.setBackgroundColor (parent.getResources ()
						.getColor (R.color.bg_none));
			}
			else
			{
				listViewMeeting.setBackgroundColor (parent.getResources ()
						.getColor (R.color.bg_list_view));
				lnShowNothing.setVisibility (View.GONE);
			}

			Log.e (LOG_TAG, "on_going have size = "
					+ AppUtil.getInstance ().getMeetingItemsListGoingOn ()
							.size ());
			
			// A new adapter wraps the AppUtil list itself, so the rows match what row taps index.
			adapter = new AdapterListMeet (parent, AppUtil.getInstance ()
					.getMeetingItemsListGoingOn (), topBanner);
			// Recording the type keeps row taps and the next initWiget on this same tab.
			AppUtil.getInstance ().setTypeMeetingList ("ongoing");
			listViewMeeting.setAdapter (adapter);
			adapter.notifyDataSetChanged ();

		}
		else if (AppUtil.getInstance ().getMeetingItemsListEnded () != null
				&& type.equals ("ended")
				&& !AppUtil.getInstance ().isCheckDataUpadte ())
		{
			rightText.setTextColor (parent.getResources ().getColor (
					R.color.bg_expert));
			leftText.setTextColor (parent.getResources ().getColor (
					R.color.txt_color_gray));
			if (AppUtil.getInstance ().getMeetingItemsListEnded ().size () == 0)
			{
				lnShowNothing.setVisibility (View.VISIBLE);
				listViewMeeting.setBackgroundColor (parent.getResources ()
						.getColor (R.color.bg_none));
			}
			else
			{
				lnShowNothing.setVisibility (View.GONE);
				listViewMeeting.setBackgroundColor (parent.getResources ()
						.getColor (R.color.bg_list_view));
			}

			Log.e (LOG_TAG, "end have size = "
					+ AppUtil.getInstance ().getMeetingItemsListEnded ().size ());
			adapter = new AdapterListMeet (parent, AppUtil.getInstance ()
					.getMeetingItemsListEnded (), topBanner);
			listViewMeeting.setAdapter (adapter);
			AppUtil.getInstance ().setTypeMeetingList ("ended");
			adapter.notifyDataSetChanged ();
		}
		else
		{

			// Network path: taken when the requested list is null or the update flag is true.
			// Touching outside the dialog cancels it without stopping the request.
			pd = new ProgressDialog (parent);
			pd.setMessage ("载入");
			pd.setCanceledOnTouchOutside (true);
			pd.show ();
			// The server selects the list by the type field, which is "ongoing" or "ended" as
			// passed in.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair> ();
			nameValuePairs.add (new BasicNameValuePair ("function",
					"get_my_meetings_all"));
			nameValuePairs.add (new BasicNameValuePair ("uid", AppUtil
					.getInstance ().getUid ()));
			nameValuePairs.add (new BasicNameValuePair ("token", AppUtil
					.getInstance ().getAccessToken ()));
			nameValuePairs.add (new BasicNameValuePair ("type", type));
			// AccountAsync sends these pairs to the AppUtil API URL and reports the reply text
			// through onSuccess or onFail.
			AccountAsync ac = new AccountAsync (parent, new Delegate ()
			{

				@SuppressWarnings ("unchecked")
				@Override
				public void onSuccess (String resul)
				{

					listMeetings = new ArrayList<MeetingDetail>();
					APIHelper jsonRoot = new APIHelper (resul);
					
					listMeetings = jsonToObject (jsonRoot);
					
					// Read before the flag is changed below; when it was set, the other tab's
					// cache is cleared so the next switch to that tab loads it from the server.
					boolean wasStale = AppUtil.getInstance ().isCheckDataUpadte ();
					if (type.equals ("ongoing"))
					{
						AppUtil.getInstance ().setMeetingItemsListGoingOn (
								listMeetings);
						if (wasStale)
						{
							AppUtil.getInstance ().setMeetingItemsListEnded (null);
						}
						AppUtil.getInstance ().setTypeMeetingList ("ongoing");
						AppUtil.getInstance ().setCheckDataUpadte (true);
						Log.e (LOG_TAG, "on_going size = " + listMeetings.size ());
					}
					else if (type.equals ("ended"))
					{
						AppUtil.getInstance ().setMeetingItemsListEnded (
								listMeetings);
						if (wasStale)
						{
							AppUtil.getInstance ().setMeetingItemsListGoingOn (null);
						}
						AppUtil.getInstance ().setTypeMeetingList ("ended");
						Log.e (LOG_TAG, "ended size = " + listMeetings.size ());
					}
					// Runs for both types, so the flag always ends false here and later getData
					// calls for a cached tab use the cache.
					AppUtil.getInstance ().setCheckDataUpadte (false);
					
					// An empty reply keeps a non-null empty list, which shows the placeholder;
					// INVISIBLE keeps the list's layout space, unlike GONE on the cache path.
					if (listMeetings == null || listMeetings.size () == 0)
					{
						lnShowNothing.setVisibility (View.VISIBLE);
					}
					else
					{
						lnShowNothing.setVisibility (View.INVISIBLE);
					}
					// The adapter gets the same list object stored on AppUtil above, so tap
					// positions line up.
					adapter = new AdapterListMeet (parent, listMeetings, topBanner);
					listViewMeeting.setAdapter (adapter);
					adapter.notifyDataSetChanged ();
					pd.dismiss ();
				}

				@Override
				public void onFail (String resul)
				{
					// Only the server's "msg" is logged; a reply that is not JSON or lacks "msg"
					// throws JSONException, which is printed. The list and adapter stay as they
					// were.
					try
					{
						JSONObject jsonObject = new JSONObject (resul);
						Log.e (LOG_TAG, jsonObject.getString ("msg"));
					}
					catch (JSONException e)
					{
						e.printStackTrace ();
					}
					pd.dismiss ();
				}
			}, AppUtil.getInstance ().getUrlAPI (), nameValuePairs);
			ac.execute ();

		}

	}
	/**
	 * Returns one MeetingDetail per entry of "data" when the reply's "status" is "1"; any other
	 * status gives an empty list, never null. For example, status "1" with a two-entry data array
	 * yields two items in server order.
	 */
	public List<MeetingDetail> jsonToObject (APIHelper jsonObject)
	{
		List<MeetingDetail> listMeetingDetail = new ArrayList<MeetingDetail>();
		JSONArray jsonArray;
		MeetingDetail meetingItem;
		if (jsonObject.getString ("status").equals ("1"))
		{
			jsonArray = jsonObject.getJSONArray ("data");
			for (int i = 0; i < jsonArray.length (); i++)
			{
				
				meetingItem = new MeetingDetail ();
				
				APIHelper jsonMeeting = new APIHelper (jsonArray.optJSONObject(i));
				// Expert and customer share one parser; getExpertItemFromJson returns null when
				// its input is null, leaving that side unset.
				APIHelper jsonO = jsonMeeting.getJSONObject ("expert");
				meetingItem.setExpertItem (getExpertItemFromJson (jsonO));
				
				jsonO = jsonMeeting.getJSONObject ("customer");
				meetingItem.setCustomerItem (getExpertItemFromJson (jsonO));
				
				jsonO = jsonMeeting.getJSONObject ("service");
				// ServiceDes is an inner class of MeetingDetail, so Java needs an enclosing
				// instance; a separate MeetingDetail is created only to supply it. Arguments
				// follow the constructor order from service_id to average_rating.
				meetingItem.setServiceDes (new MeetingDetail ().new ServiceDes (
						jsonO.getString ("service_id"), jsonO
								.getString ("job_title"), jsonO
								.getString ("service_title"), jsonO
								.getString ("service_description"), jsonO
								.getString ("service_fee"), jsonO
								.getString ("actual_service_fee"), jsonO
								.getString ("available"), jsonO
								.getString ("average_rating")));

				meetingItem.setMeetingDateTime (jsonMeeting.getString ("meeting_datetime"));
				meetingItem.setMeetingMeetingAddressCode (jsonMeeting
						.getString ("meeting_address_code"));
				meetingItem.setMeetingMeetingAddress (jsonMeeting
						.getString ("meeting_address"));
				meetingItem.setMeetingPaymentDatetime (jsonMeeting
						.getString ("payment_datetime"));
				meetingItem.setMeetingMeetingAddressCode (jsonMeeting
						.getString ("meeting_address_code"));
				meetingItem.setMeetingOrderAmount (jsonMeeting
						.getString ("order_amount"));
				meetingItem.setMeetingOrderNumber (jsonMeeting
						.getString ("order_number"));
				meetingItem.setMeetingId (jsonMeeting.getString ("meeting_id"));
				// This meeting "status" is the value row taps compare with need_payment and
				// need_rating.
				meetingItem.setMeetingStatus (jsonMeeting.getString ("status"));
				listMeetingDetail.add (meetingItem);
			}
		}
		return listMeetingDetail;
	}

	/**
	 * Builds an ExpertItem from a user object, or returns null for null input. Entry 0 of
	 * skill_tags becomes the major skills and entry 1 the field skills.
	 */
	public ExpertItem getExpertItemFromJson (APIHelper jsonO)
	{
		if (jsonO == null)
		{
			return null;
		}
		
		ExpertItem expertItem = new ExpertItem ();
		expertItem.setExpId (jsonO.getString ("uid"));
		expertItem.setExpAvatar (jsonO.getString ("avatar"));
		expertItem.setExpFolow (jsonO.getString ("follower_count"));
		expertItem.setExpJobTitle (jsonO.getString ("job_title"));
		// Service title is set three times; the later calls overwrite this one, so the
		// service_title value is what remains.
		expertItem.setExpServiceTitle (jsonO.getString ("job_title"));
		expertItem.setExpServiceDescription (jsonO
				.getString ("service_description"));
		expertItem.setExpServiceTitle (jsonO.getString ("service_title"));
		expertItem.setExpShowName (jsonO.getString ("showName"));
		
		expertItem.setExpServiceTitle (jsonO.getString ("service_title"));
		expertItem.setExpChatUserName (jsonO.getString ("chat_username"));
		// Read as an int, unlike the other fields, which are read as strings.
		expertItem.setExphasUnreadMessage (jsonO.getInt ("has_unread_message"));
		
		JSONArray jsonArr = jsonO.getJSONArray ("skill_tags");
		ExpertItem.SkillItem skillItem = expertItem.new SkillItem ();
		APIHelper jsonSkill = null;
		try
		{
			// With no entry 0, the item is returned with only the plain fields set and no skills.
			jsonSkill = new APIHelper (jsonArr.getJSONObject(0));
		}
		catch (JSONException e2)
		{
			e2.printStackTrace ();
			return expertItem;
		}
		skillItem.setType (jsonSkill.getString ("type"));
		
		JSONArray jsonValueSkill = jsonSkill.getJSONArray ("value");
		skillItem.setNameSkills (new ArrayList<String>());
		// Each value entry adds its own "value" string; a bad entry is skipped alone. For example,
		// [{"value":"A"},{"value":"B"}] yields ["A","B"].
		for (int j = 0; j < jsonValueSkill.length (); j++)
		{
			try
			{
				skillItem.addSkill (new APIHelper (jsonValueSkill
						.getJSONObject (j)).getString ("value"));
			}
			catch (JSONException e)
			{
				e.printStackTrace ();
			}
		}
		expertItem.setSkillMajor (skillItem);

		// A fresh SkillItem holds the field tags so they are not appended to the major list.
		skillItem = expertItem.new SkillItem ();
		
		try
		{
			jsonSkill = new APIHelper (jsonArr.getJSONObject(1));
		}
		catch (JSONException e2)
		{
			e2.printStackTrace ();
		}
		skillItem.setType (jsonSkill.getString ("type"));
		
		JSONArray jsonValueField = jsonSkill.getJSONArray ("value");
		skillItem.setNameSkills (new ArrayList<String>());
		for (int j = 0; j < jsonValueField.length (); j++)
		{
			try
			{
				skillItem.addSkill (new APIHelper (jsonValueField
						.getJSONObject (j)).getString ("value"));
			}
			catch (JSONException e)
			{
				e.printStackTrace ();
			}
		}
		expertItem.setSkillField (skillItem);
		
		return expertItem;

	}

}
