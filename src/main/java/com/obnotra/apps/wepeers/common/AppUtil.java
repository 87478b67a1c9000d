/*
 * Holds process-wide app state in one AppUtil instance that is created on first use and reached
 * through getInstance. Screens and services read and write it through plain getters and setters.
 * Most members are cached data and flags handed between screens, with defaults set by the instance
 * initializer; resetAppUtil swaps in a fresh instance to restore them. A few accessors do more.
 * List views and typefaces are built on first access, and the user map is mirrored into
 * ServiceApp. startCallApi pops an AccountAsync from the stack shared with DemoApplication and
 * runs it, and the chkApiOnRunning flag stops it from starting another until that flag is cleared.
 */
package com.obnotra.apps.wepeers.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obnotra.apps.wepeers.api.async.AccountAsync;
import com.obnotra.apps.wepeers.chatlib.DemoApplication;
import com.obnotra.apps.wepeers.chatlib.domain.User;
import com.obnotra.apps.wepeers.objects.BecomeExpertItem;
import com.obnotra.apps.wepeers.objects.ChatListItem;
import com.obnotra.apps.wepeers.objects.CheckExpertAvailabelItems;
import com.obnotra.apps.wepeers.objects.CommentItems;
import com.obnotra.apps.wepeers.objects.CurrentUser;
import com.obnotra.apps.wepeers.objects.ExpertDetailItems;
import com.obnotra.apps.wepeers.objects.ExpertItem;
import com.obnotra.apps.wepeers.objects.MeetingDetail;
import com.obnotra.apps.wepeers.objects.ProfileItems;
import com.obnotra.apps.wepeers.objects.QuestionItems;
import com.obnotra.apps.wepeers.servicegcm.DelegateMessage;
import com.obnotra.apps.wepeers.servicegcm.ServiceApp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Every field except appUtil belongs to the instance, so replacing the instance discards all of
 * them together.
 */
public class AppUtil {

	/**
	 * The single shared instance: null until the first getInstance call, and replaced as a whole
	 * by resetAppUtil.
	 */
	private static AppUtil appUtil;

	private String typeMeetingList;
	private IWXAPI apiWechat;
	private String numberPhoneSupport;
	private String nameQuestionsPersion;
	private float balancer;
	private float percentScrollView;
	private int height;
	private String replyTo;
	private String orderNumber;
	private String aliAccount;
	private String aliName;
	private String requestCode;
	private String orderId;
	private boolean payed;
	private String functionExperts;
	private String swithTitleFavourite;
	private String functionGetDataQuestions;
	private String numberPhoneValid;
	private String parentIDComment;
	private String idExpertProfile;
	private String idCommentForAddComment;
	private String pathFile;
	private String ratingAveger;
	private String imgNameApi;
	private String accessToken;
	private boolean updateAvatar;
	private String fragClassNameChoosePicture;
	private String titleQuestion;
	private String questionId;
	private String jobTitleLocal;
	private String userType;
	private String uid;
	private String keyWordSearch;
	private String showName;
	private String showHospitalJobTitle;
	private String uidRecive;
	private String jobTitle;
	private String showNameEdit;
	private String nickNameChose;
	private String phoneRequest;
	private String emailEdit;
	private String avatar;
	private String userName;
	private boolean chkMainRung;
	private boolean chkLoginChat;
	private int widthView;

	private int showElementCheck;
	/**
	 * Only ever grows, because its setter takes no value and adds one per call.
	 */
	private int connectionCount;
	private int idLnSelected;
	private int checkApprove;
	private int indexCheckService;
	private int checkBecomeExpert;

	private List<QuestionItems> listQuestionsSearchs;
	private List<QuestionItems> questionListLocal;
	/**
	 * Null until the first getListViewSave or setListViewSave call, either of which creates it;
	 * entries are only appended here, never removed.
	 */
	private List<ListView> listViewSave;
	private List<MeetingDetail> meetingItemsListEnded;
	private List<MeetingDetail> meetingItemsListGoingOn;
	private List<MeetingDetail> meetingItemsListAll;
	private List<CommentItems> commentItemses;
	private List<ExpertItem> listExpertsLocalSave;
	private List<ExpertItem> listExpertSearchs;
	private List<ExpertItem> listExpertsLocalFavouriteSave;
	private List<String> listTagFeild;
	private List<String> listTagMajor;
	private List<String> listUserNameAdd;
	private List<ChatListItem> listsChatItems;
	private List<ExpertDetailItems.Service> listServices;
	private List<ExpertDetailItems.User> listFolowed;
	private List<ExpertDetailItems.UserRate> listRateMoreLocalSave;
	/**
	 * Built once by getTypeface with the keys normal, italic and bold; setTypeface can replace it,
	 * and setting it to null makes the next getTypeface rebuild it.
	 */
	private Map<String, Typeface> typeface;
	private Map<String, String> listUserNick;
	/**
	 * Points at the same map as ServiceApp.mapUser whenever it is written through setMapListUser.
	 */
	private Map<String, User> mapListUser;
	
	private CheckExpertAvailabelItems.ServiceDes serviceChoiced;
	private CheckExpertAvailabelItems.ServiceDes checkExpertAvailabelItems;
	private MeetingDetail meetingItemCheck;
	private BecomeExpertItem becomeExpertItem;
	private ExpertDetailItems.Service serviceInforClicked;
	private ExpertDetailItems editProfileItemSaveLocaled;
	private ExpertDetailItems expertDetailItems;
	private ProfileItems profileItemsMe;
	private CurrentUser currentUser;
	private ServiceApp serviceApp;
	private Start_HX startHx;
	private DelegateMessage delegateMessageMainActivity;
	private Bitmap bitmapCrop;
	private RelativeLayout topBanner;
	/**
	 * Cached reference to DemoApplication's stackApi, so tasks pushed there and pops done here act
	 * on one Stack object.
	 */
	private Stack<AccountAsync> stackApp;

	private boolean chkDataUpdateLocation;
	private boolean updateList;
	private boolean isCreateListQuestion;
	private boolean chkLogin;
	private boolean checkUpdateListQuestions;
	private boolean checkDataUpadte;
	private boolean expertChange;
	private boolean chkFrag;
	private boolean checkDataUpdateProflieEdit;
	private boolean checkDataProfileUpdate;
	/**
	 * Gate for startCallApi: false lets the next call pop and run a task, and true makes it return
	 * without doing anything.
	 */
	private boolean chkApiOnRunning;
	private boolean checkUpdateTag;
	private boolean checkDataProfileListExpert;

	/**
	 * Read once in the constructor from the api.url system property, with a fixed default;
	 * getUrlAPI re-reads the property instead of returning this field, so a property changed after
	 * construction shows up only there.
	 */
	@SuppressWarnings("unused")
	private final String url;

	{
		// The instance initializer runs before the constructor body on every new AppUtil, so the
		// first getInstance call and each resetAppUtil start from these values; fields not listed
		// here keep the Java defaults of null, false and 0.
		apiWechat = null;
		ratingAveger = "";
		chkMainRung = false;
		updateAvatar = false;
		numberPhoneSupport = "+15555550100";
		emailEdit = "";
		showNameEdit = "";
		showHospitalJobTitle = "";
		chkLogin = false;
		chkLoginChat = false;
		numberPhoneValid = "";
		keyWordSearch = "";
		imgNameApi = "image";
		jobTitle = "";
		chkApiOnRunning = false;
		percentScrollView = (float) 0.0;
		isCreateListQuestion = true;
		connectionCount = 0;
		// This list, listExpertSearchs, listRateMoreLocalSave, listTagFeild and listTagMajor start
		// as empty ArrayLists, while the other list and map fields stay null until a setter fills
		// them, so those getters can return null.
		listQuestionsSearchs = new ArrayList<QuestionItems>();
		listExpertSearchs = new ArrayList<ExpertItem>();
		expertChange = true;
		updateList = false;
		nameQuestionsPersion = "";
		parentIDComment = "";
		pathFile = "";
		idCommentForAddComment = "";
		idExpertProfile = "";
		functionExperts = "";
		height = 0;
		jobTitleLocal = "";
		listRateMoreLocalSave = new ArrayList<ExpertDetailItems.UserRate>();
		chkDataUpdateLocation = false;
		functionGetDataQuestions = "";
		replyTo = "";
		// Starts at -1, as does checkBecomeExpert, while checkApprove and showElementCheck start
		// at 1; the code here does not interpret these numbers, it only stores what callers set.
		indexCheckService = -1;
		typeMeetingList = "ongoing";
		widthView = 0;
		userType = "";
		checkBecomeExpert = -1;
		checkDataUpadte = true;
		checkDataProfileUpdate = true;
		checkDataProfileListExpert = true;
		checkDataUpdateProflieEdit = true;
		checkApprove = 1;
		checkUpdateTag = true;
		listTagFeild = new ArrayList<String>();
		listTagMajor = new ArrayList<String>();
		showElementCheck = 1;
		checkUpdateListQuestions = true;
		// Starts as the string 0 rather than null, whereas orderNumber and requestCode start as
		// null.
		orderId = "0";
		balancer = (float) 0.0;
	}

	/**
	 * Public, so code can build instances besides the shared one; such instances get the same
	 * defaults, but startCallApi still reads and sets the flag on getInstance(), not on itself.
	 */
	public AppUtil() {
		url = System.getProperty("api.url", "https://app.backend.example/api/index.php");
	}

	/**
	 * Creates the list on first use, so it never returns null; the returned list is the stored
	 * object, so changes made through it are seen by all later callers.
	 */
	public List<ListView> getListViewSave() {
		if (listViewSave == null)
			listViewSave = new ArrayList<ListView>();
		return listViewSave;
	}

	/**
	 * Appends rather than replaces: each call adds one ListView, passing the same view twice gives
	 * two entries, and null is stored as an entry too.
	 */
	public void setListViewSave(ListView listViewSaves) {
		if (listViewSave == null)
			listViewSave = new ArrayList<ListView>();
		listViewSave.add(listViewSaves);
	}

	public String getRatingAveger() {
		return ratingAveger;
	}

	public void setRatingAveger(String ratingAveger) {
		this.ratingAveger = ratingAveger;
	}

	// Runs the next queued API task unless one is already running.
	public void startCallApi(Context mContext) {
		// Reads the flag from getInstance() rather than from this instance, so the gate belongs to
		// the shared instance; when it is false, the most recently pushed task runs first, because
		// Stack.pop is last in, first out.
		if (!AppUtil.getInstance().isChkApiOnRunning()) {
			// The stack must hold at least one task, since Stack.pop throws EmptyStackException
			// when it is empty, and the flag then stays false.
			AccountAsync accountAsync = getStackApp(mContext).pop();
			accountAsync.execute();
			// The flag is set only after execute returns, and nothing in this file clears it. For
			// example, with three tasks pushed, one call runs the top task and later calls run
			// nothing until setChkApiOnRunning(false); the next call after that runs the second
			// task.
			AppUtil.getInstance().setChkApiOnRunning(true);
		}
	}

	public List<MeetingDetail> getMeetingItemsListAll() {
		return meetingItemsListAll;
	}

	public void setMeetingItemsListAll(List<MeetingDetail> meetingItemsListAll) {
		this.meetingItemsListAll = meetingItemsListAll;
	}

	public String getNameQuestionsPersion() {
		return nameQuestionsPersion;
	}

	public void setNameQuestionsPersion(String nameQuestionsPersion) {
		this.nameQuestionsPersion = nameQuestionsPersion;
	}

	public DelegateMessage getDelegateMessageMainActivity() {
		return delegateMessageMainActivity;
	}

	public void setDelegateMessageMainActivity(DelegateMessage delegateMessageMainActivity) {
		this.delegateMessageMainActivity = delegateMessageMainActivity;
	}

	/**
	 * Starts at 0; after n calls to setConnectionCount it returns n.
	 */
	public int getConnectionCount() {
		return connectionCount;
	}

	/**
	 * Takes no argument: each call adds exactly one, so it cannot reset the count; only a new
	 * instance from resetAppUtil brings it back to 0.
	 */
	public void setConnectionCount() {
		connectionCount++;
	}

	public String getShowHospitalJobTitle() {
		return showHospitalJobTitle;
	}

	public void setShowHospitalJobTitle(String showHospitalJobTitle) {
		this.showHospitalJobTitle = showHospitalJobTitle;
	}

	public String getShowNameEdit() {
		return showNameEdit;
	}

	public void setShowNameEdit(String showNameEdit) {
		this.showNameEdit = showNameEdit;
	}

	public String getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public float getBalancer() {
		return balancer;
	}

	public void setBalancer(float balancer) {
		this.balancer = balancer;
	}

	public ExpertDetailItems getEditProfileItemSaveLocaled() {
		return editProfileItemSaveLocaled;
	}

	public void setEditProfileItemSaveLocaled(ExpertDetailItems editProfileItemSaveLocaled) {
		this.editProfileItemSaveLocaled = editProfileItemSaveLocaled;
	}

	public boolean isCreateListQuestion() {
		return isCreateListQuestion;
	}

	public void setIsCreateListQuestion(boolean isCreateListQuestion) {
		this.isCreateListQuestion = isCreateListQuestion;
	}

	public String getEmailEdit() {
		return emailEdit;
	}

	public void setEmailEdit(String emailEdit) {
		this.emailEdit = emailEdit;
	}

	public String getJobTitleLocal() {
		return jobTitleLocal;
	}

	public String getPhoneRequest() {
		return phoneRequest;
	}

	public void setPhoneRequest(String phoneRequest) {
		this.phoneRequest = phoneRequest;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setJobTitleLocal(String jobTitleLocal) {
		this.jobTitleLocal = jobTitleLocal;
	}

	/**
	 * Null until setMapListUser is called.
	 */
	public Map<String, User> getMapListUser() {
		return mapListUser;
	}

	public void setMapListUser(Map<String, User> mapListUser) {
		this.mapListUser = mapListUser;
		// Stores the same map in the static ServiceApp.mapUser so both refer to one object; after
		// resetAppUtil this field is null again while ServiceApp.mapUser still holds the old map.
		ServiceApp.mapUser = mapListUser;
	}

	public boolean isUpdateList() {
		return updateList;
	}

	public void setUpdateList(boolean updateList) {
		this.updateList = updateList;
	}

	public boolean isCheckDataUpdateProflieEdit() {
		return checkDataUpdateProflieEdit;
	}

	public void setCheckDataUpdateProflieEdit(boolean checkDataUpdateProflieEdit) {
		this.checkDataUpdateProflieEdit = checkDataUpdateProflieEdit;
	}

	public float getPercentScrollView() {
		return percentScrollView;
	}

	public void setPercentScrollView(float percentScrollView) {
		this.percentScrollView = percentScrollView;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getImgNameApi() {
		return imgNameApi;
	}

	public void setImgNameApi(String imgNameApi) {
		this.imgNameApi = imgNameApi;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isChkDataUpdateLocation() {
		return chkDataUpdateLocation;
	}

	public void setChkDataUpdateLocation(boolean chkDataUpdateLocation) {
		this.chkDataUpdateLocation = chkDataUpdateLocation;
	}

	public boolean isUpdateAvatar() {
		return updateAvatar;
	}

	public void setUpdateAvatar(boolean updateAvatar) {
		this.updateAvatar = updateAvatar;
	}

	public ExpertDetailItems.Service getServiceInforClicked() {
		return serviceInforClicked;
	}

	public void setServiceInforClicked(ExpertDetailItems.Service serviceInforClicked) {
		this.serviceInforClicked = serviceInforClicked;
	}

	public RelativeLayout getTopBanner() {
		return topBanner;
	}

	public void setTopBanner(RelativeLayout topBanner) {
		this.topBanner = topBanner;
	}

	/**
	 * The Context is used only on the first call, to load three font files from the app assets;
	 * later calls return the cached map and ignore the Context.
	 */
	public Map<String, Typeface> getTypeface(Context mContext) {
		if (typeface == null) {
			// Lookups use the keys normal, italic and bold; any other key gets null from the map,
			// and Hashtable throws NullPointerException on a null key.
			typeface = new Hashtable<String, Typeface>();
			typeface.put("normal", Typeface.createFromAsset(mContext.getAssets(), "msyh.ttf"));
			typeface.put("italic", Typeface.createFromAsset(mContext.getAssets(), "msyhl.ttf"));
			typeface.put("bold", Typeface.createFromAsset(mContext.getAssets(), "msyhbd.ttf"));
		}
		return typeface;
	}

	/**
	 * Null until set, unlike listExpertSearchs, which starts as an empty list.
	 */
	public List<ExpertItem> getListExpertsLocalFavouriteSave() {
		return listExpertsLocalFavouriteSave;
	}

	/**
	 * Starts as an empty list; the returned reference is the stored list itself, so a caller that
	 * adds tags changes them for every other caller.
	 */
	public List<String> getListTagFeild() {
		return listTagFeild;
	}

	/**
	 * Replaces the list object; passing null makes later calls to getListTagFeild return null.
	 */
	public void setListTagFeild(List<String> listTagFeild) {
		this.listTagFeild = listTagFeild;
	}

	public List<String> getListTagMajor() {
		return listTagMajor;
	}

	public void setListTagMajor(List<String> listTagMajor) {
		this.listTagMajor = listTagMajor;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public List<ExpertDetailItems.UserRate> getListRateMoreLocalSave() {
		return listRateMoreLocalSave;
	}

	public void setListRateMoreLocalSave(List<ExpertDetailItems.UserRate> listRateMoreLocalSave) {
		this.listRateMoreLocalSave = listRateMoreLocalSave;
	}

	public void setListExpertsLocalFavouriteSave(List<ExpertItem> listExpertsLocalFavouriteSave) {
		this.listExpertsLocalFavouriteSave = listExpertsLocalFavouriteSave;
	}

	public boolean isCheckUpdateTag() {
		return checkUpdateTag;
	}

	public void setCheckUpdateTag(boolean checkUpdateTag) {
		this.checkUpdateTag = checkUpdateTag;
	}

	public boolean isCheckDataProfileListExpert() {
		return checkDataProfileListExpert;
	}

	public void setCheckDataProfileListExpert(boolean checkDataProfileListExpert) {
		this.checkDataProfileListExpert = checkDataProfileListExpert;
	}

	public boolean isChkApiOnRunning() {
		return chkApiOnRunning;
	}

	public void setChkApiOnRunning(boolean chkApiOnRunning) {
		this.chkApiOnRunning = chkApiOnRunning;
	}

	/**
	 * The first call needs a Context whose application context is a DemoApplication, or the cast
	 * throws ClassCastException; once a non-null stack is cached, the Context is ignored.
	 */
	public Stack<AccountAsync> getStackApp(Context mContext) {
		if (stackApp == null) {
			// If stackApi is still null at this point, stackApp stays null and the next call reads
			// the application field again.
			stackApp = ((DemoApplication) mContext.getApplicationContext()).stackApi;
			return stackApp;
		} else {
			return stackApp;
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * False by default, because the initializer does not set it.
	 */
	public boolean isPayed() {
		return payed;
	}

	public void setPayed(boolean payed) {
		this.payed = payed;
	}

	public int getCheckBecomeExpert() {
		return checkBecomeExpert;
	}

	public void setCheckBecomeExpert(int checkBecomeExpert) {
		this.checkBecomeExpert = checkBecomeExpert;
	}

	public String getAliAccount() {
		return aliAccount;
	}

	public void setAliAccount(String aliAccount) {
		this.aliAccount = aliAccount;
	}

	public String getAliName() {
		return aliName;
	}

	public void setAliName(String aliName) {
		this.aliName = aliName;
	}

	public BecomeExpertItem getBecomeExpertItem() {
		return becomeExpertItem;
	}

	public void setBecomeExpertItem(BecomeExpertItem becomeExpertItem) {
		this.becomeExpertItem = becomeExpertItem;
	}

	public Bitmap getBitmapCrop() {
		return bitmapCrop;
	}

	public void setBitmapCrop(Bitmap bitmapCrop) {
		this.bitmapCrop = bitmapCrop;
	}

	public String getFragClassNameChoosePicture() {
		return fragClassNameChoosePicture;
	}

	/**
	 * False by default, as set in the initializer.
	 */
	public boolean isChkMainRung() {
		return chkMainRung;
	}

	public void setChkMainRung(boolean chkMainRung) {
		this.chkMainRung = chkMainRung;
	}

	public void setFragClassNameChoosePicture(String fragClassNameChoosePicture) {
		this.fragClassNameChoosePicture = fragClassNameChoosePicture;
	}

	public String getSwithTitleFavourite() {
		return swithTitleFavourite;
	}

	public void setSwithTitleFavourite(String swithTitleFavourite) {
		this.swithTitleFavourite = swithTitleFavourite;
	}

	public boolean isCheckDataProfileUpdate() {
		return checkDataProfileUpdate;
	}

	public void setCheckDataProfileUpdate(boolean checkDataProfileUpdate) {
		this.checkDataProfileUpdate = checkDataProfileUpdate;
	}

	/**
	 * Null until setListsChatItems is called.
	 */
	public List<ChatListItem> getListsChatItems() {
		return listsChatItems;
	}

	public void setListsChatItems(List<ChatListItem> listsChatItems) {
		this.listsChatItems = listsChatItems;
	}

	public CheckExpertAvailabelItems.ServiceDes getCheckExpertAvailabelItems() {
		return checkExpertAvailabelItems;
	}

	public void setCheckExpertAvailabelItems(CheckExpertAvailabelItems.ServiceDes checkExpertAvailabelItems) {
		this.checkExpertAvailabelItems = checkExpertAvailabelItems;
	}

	public boolean isCheckUpdateListQuestions() {
		return checkUpdateListQuestions;
	}

	public void setCheckUpdateListQuestions(boolean checkUpdateListQuestions) {
		this.checkUpdateListQuestions = checkUpdateListQuestions;
	}

	public Start_HX getStartHx() {
		return startHx;
	}

	public void setStartHx(Start_HX startHx) {
		this.startHx = startHx;
	}

	public int getWidthView() {
		return widthView;
	}

	public void setWidthView(int widthView) {
		this.widthView = widthView;
	}

	public int getShowElementCheck() {
		return showElementCheck;
	}

	public void setShowElementCheck(int showElementCheck) {
		this.showElementCheck = showElementCheck;
	}

	/**
	 * Null until set, and separate from listQuestionsSearchs, which starts as an empty list.
	 */
	public List<QuestionItems> getQuestionListLocal() {
		return questionListLocal;
	}

	public void setQuestionListLocal(List<QuestionItems> questionListLocal) {
		this.questionListLocal = questionListLocal;
	}

	public int getCheckApprove() {
		return checkApprove;
	}

	public void setCheckApprove(int checkApprove) {
		this.checkApprove = checkApprove;
	}

	public MeetingDetail getMeetingItemCheck() {
		return meetingItemCheck;
	}

	public boolean isCheckDataUpadte() {
		return checkDataUpadte;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public void setCheckDataUpadte(boolean checkDataUpadte) {
		this.checkDataUpadte = checkDataUpadte;
	}

	public void setMeetingItemCheck(MeetingDetail meetingItemCheck) {
		this.meetingItemCheck = meetingItemCheck;
	}

	/**
	 * Starts with the fixed number from the initializer, not null.
	 */
	public String getNumberPhoneSupport() {
		return numberPhoneSupport;
	}

	public void setNumberPhoneSupport(String numberPhoneSupport) {
		this.numberPhoneSupport = numberPhoneSupport;
	}

	/**
	 * Starts as ongoing until setTypeMeetingList stores another string.
	 */
	public String getTypeMeetingList() {
		return typeMeetingList;
	}

	public void setTypeMeetingList(String typeMeetingList) {
		this.typeMeetingList = typeMeetingList;
	}

	public CheckExpertAvailabelItems.ServiceDes getServiceChoiced() {
		return serviceChoiced;
	}

	public void setServiceChoiced(CheckExpertAvailabelItems.ServiceDes serviceChoiced) {
		this.serviceChoiced = serviceChoiced;
	}

	public List<MeetingDetail> getMeetingItemsListGoingOn() {
		return meetingItemsListGoingOn;
	}

	public void setMeetingItemsListGoingOn(List<MeetingDetail> meetingItemsListGoingOn) {
		this.meetingItemsListGoingOn = meetingItemsListGoingOn;
	}

	public List<MeetingDetail> getMeetingItemsListEnded() {
		return meetingItemsListEnded;
	}

	public void setMeetingItemsListEnded(List<MeetingDetail> meetingItemsListEnded) {
		this.meetingItemsListEnded = meetingItemsListEnded;
	}

	/**
	 * Set to null in the initializer and stays null until setApiWechat is called.
	 */
	public IWXAPI getApiWechat() {
		return apiWechat;
	}

	public void setApiWechat(IWXAPI apiWechat) {
		this.apiWechat = apiWechat;
	}

	/**
	 * Starts at -1, a value no list index takes, until a caller sets it.
	 */
	public int getIndexCheckService() {
		return indexCheckService;
	}

	public void setIndexCheckService(int indexCheckService) {
		this.indexCheckService = indexCheckService;
	}

	public void setTypeface(Map<String, Typeface> typeface) {
		this.typeface = typeface;
	}

	public List<ExpertDetailItems.Service> getListServices() {
		return listServices;
	}

	public void setListServices(List<ExpertDetailItems.Service> listServices) {
		this.listServices = listServices;
	}

	public List<ExpertDetailItems.User> getListFolowed() {
		return listFolowed;
	}

	public void setListFolowed(List<ExpertDetailItems.User> listFolowed) {
		this.listFolowed = listFolowed;
	}

	/**
	 * Null until setListExpertsLocalSave is called.
	 */
	public List<ExpertItem> getListExpertsLocalSave() {
		return listExpertsLocalSave;
	}

	public void setListExpertsLocalSave(List<ExpertItem> listExpertsLocalSave) {
		this.listExpertsLocalSave = listExpertsLocalSave;
	}

	public ProfileItems getProfileItemsMe() {
		return profileItemsMe;
	}

	public void setProfileItemsMe(ProfileItems profileItemsMe) {
		this.profileItemsMe = profileItemsMe;
	}

	/**
	 * Null until setServiceApp is called; it is separate from the static ServiceApp.mapUser that
	 * setMapListUser writes.
	 */
	public ServiceApp getServiceApp() {
		return serviceApp;
	}

	public void setServiceApp(ServiceApp serviceApp) {
		this.serviceApp = serviceApp;
	}

	public boolean isExpertChange() {
		return expertChange;
	}

	public void setExpertChange(boolean expertChange) {
		this.expertChange = expertChange;
	}

	public ExpertDetailItems getExpertDetailItems() {
		return expertDetailItems;
	}

	public void setExpertDetailItems(ExpertDetailItems expertDetailItems) {
		this.expertDetailItems = expertDetailItems;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public String getFunctionExperts() {
		return functionExperts;
	}

	public void setFunctionExperts(String functionExperts) {
		this.functionExperts = functionExperts;
	}

	public String getFunctionGetDataQuestions() {
		return functionGetDataQuestions;
	}

	public void setFunctionGetDataQuestions(String functionGetDataQuestions) {
		this.functionGetDataQuestions = functionGetDataQuestions;
	}

	public String getIdExpertProfile() {
		return idExpertProfile;
	}

	public void setIdExpertProfile(String idExpertProfile) {
		this.idExpertProfile = idExpertProfile;
	}

	public String getIdCommentForAddComment() {
		return idCommentForAddComment;
	}

	public void setIdCommentForAddComment(String idCommentForAddComment) {
		this.idCommentForAddComment = idCommentForAddComment;
	}

	/**
	 * Starts as an empty string, not null.
	 */
	public String getPathFile() {
		return pathFile;
	}

	public void setPathFile(String pathFile) {
		this.pathFile = pathFile;
	}

	public String getParentIDComment() {
		return parentIDComment;
	}

	public void setParentIDComment(String parentIDComment) {
		this.parentIDComment = parentIDComment;
	}

	/**
	 * Null until setCommentItemses is called.
	 */
	public List<CommentItems> getCommentItemses() {
		return commentItemses;
	}

	public void setCommentItemses(List<CommentItems> commentItemses) {
		this.commentItemses = commentItemses;
	}

	public String getTitleQuestion() {
		return titleQuestion;
	}

	public void setTitleQuestion(String titleQuestion) {
		this.titleQuestion = titleQuestion;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getUidRecive() {
		return uidRecive;
	}

	public void setUidRecive(String uidRecive) {
		this.uidRecive = uidRecive;
	}

	/**
	 * Returns the endpoint rather than the url field: the system property api.url, or the given
	 * address. If the default changes, both strings must be edited to keep them equal.
	 */
	public String getUrlAPI() {
		return System.getProperty("api.url", "https://app.backend.example/api/index.php");
	}

	/**
	 * Null until setListUserNick is called.
	 */
	public Map<String, String> getListUserNick() {
		return listUserNick;
	}

	public boolean isChkLoginChat() {
		return chkLoginChat;
	}

	public void setChkLoginChat(boolean chkLoginChat) {
		this.chkLoginChat = chkLoginChat;
	}

	public void setListUserNick(Map<String, String> listUserNick) {
		this.listUserNick = listUserNick;
	}

	public List<String> getListUserNameAdd() {
		return listUserNameAdd;
	}

	public void setListUserNameAdd(List<String> listUserNameAdd) {
		this.listUserNameAdd = listUserNameAdd;
	}

	/**
	 * Null until setAccessToken is called, and resetAppUtil drops it along with the rest of the
	 * state.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	public String getNickNameChose() {
		return nickNameChose;
	}

	public void setNickNameChose(String nickNameChose) {
		this.nickNameChose = nickNameChose;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Null until setUid is called.
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNumberPhoneValid() {
		return numberPhoneValid;
	}

	public void setNumberPhoneValid(String numberPhoneValid) {
		this.numberPhoneValid = numberPhoneValid;
	}

	/**
	 * False by default, as set in the initializer.
	 */
	public boolean isChkLogin() {
		return chkLogin;
	}

	public void setChkLogin(boolean chkLogin) {
		this.chkLogin = chkLogin;
	}

	public boolean isChkFrag() {
		return chkFrag;
	}

	public void setChkFrag(boolean chkFrag) {
		this.chkFrag = chkFrag;
	}

	public int getIdLnSelected() {
		return idLnSelected;
	}

	public void setIdLnSelected(int idLnSelected) {
		this.idLnSelected = idLnSelected;
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards, until
	 * resetAppUtil replaces it.
	 */
	public static AppUtil getInstance() {
		if (appUtil == null)
			appUtil = new AppUtil();
		return appUtil;
	}

	/**
	 * Creates a fresh instance even if none existed. Objects still holding the old one keep its
	 * state, and statics set through it, such as ServiceApp.mapUser, are not cleared. The new
	 * instance has chkApiOnRunning false and re-reads the DemoApplication stack, which still holds
	 * any pending tasks.
	 */
	public static void resetAppUtil() {
		appUtil = new AppUtil();
	}

	/**
	 * Starts as an empty string, not null.
	 */
	public String getKeyWordSearch() {
		return keyWordSearch;
	}

	public void setKeyWordSearch(String keyWordSearch) {
		this.keyWordSearch = keyWordSearch;
	}

	/**
	 * Starts as an empty list; the setter can replace it, including with null.
	 */
	public List<QuestionItems> getListQuestionsSearchs() {
		return listQuestionsSearchs;
	}

	public void setListQuestionsSearchs(List<QuestionItems> listQuestionsSearchs) {
		this.listQuestionsSearchs = listQuestionsSearchs;
	}

	/**
	 * Null until setCurrentUser is called.
	 */
	public CurrentUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(CurrentUser currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * Starts as an empty list; setListExpertSearchs replaces the reference rather than copying the
	 * given list.
	 */
	public List<ExpertItem> getListExpertSearchs() {
		return listExpertSearchs;
	}

	public void setListExpertSearchs(List<ExpertItem> listExpertSearchs) {
		this.listExpertSearchs = listExpertSearchs;
	}
}
