/*
 * Gathers the detail of one expert profile: scalar fields set one by one, plus lists of followers
 * (flower), services (sevice) and ratings (userRates), and two skill lists, all filled by the add
 * methods. Each add method turns its flat string arguments into an instance of a nested class or a
 * list entry and appends it, creating the list first if it is null. The nested classes are
 * non-static, and User here is this file's own nested type, not the chat library User. Getters
 * return the live lists, and setters store the caller's list itself.
 */
package com.obnotra.apps.wepeers.objects;

import java.util.ArrayList;
import java.util.List;

public class ExpertDetailItems {
	private String cover;
	private String chatUserName;
	private String chatNickname;
	private String uId;
	private String userName;
	private String name;
	private String showName;
	private String titleJob;
	private String avatar;
	/**
	 * averageRating is a float and countRating an int here, whereas each Service keeps its own
	 * rating and count as strings; both start at 0.
	 */
	private float averageRating = 0;
	private int countRating = 0;

	private String email;
	private String meetingLocation;

	private String meetingLocationDetail;
	private String meetingTime;
	/**
	 * Starts as an empty list, unlike skillMajor and skillField, which stay null until they are
	 * first added to or set.
	 */
	private List<UserRate> userRates = new ArrayList<>();
	private String meetingTimeDetail;
	private String introduction;
	/**
	 * Like flowCount below, a plain int with no range check that starts at 0.
	 */
	private int availableTime;

	private int flowCount;
	private String like;

	/**
	 * Null until addSkillMajor or setSkillMajor, so getSkillMajor can return null on a fresh
	 * object.
	 */
	private List<String> skillMajor;

	/**
	 * Same lazy rule as skillMajor, filled by addSkillFiel.
	 */
	private List<String> skillField;

	/**
	 * Follower list, named flower in the code; starts empty and grows only through addFlower or a
	 * replacement via setFlower.
	 */
	private List<User> flower = new ArrayList<User>();

	private List<Service> sevice = new ArrayList<Service>();

	public float getAverageRating() {
		return averageRating;
	}
	public void setAverageRating(float averageRating) {
		this.averageRating = averageRating;
	}
	/**
	 * Returns the int count widened to float, so a count of 12 reads back as 12.0.
	 */
	public float getCountRating() {
		return countRating;
	}
	public void setCountRating(int countRating) {
		this.countRating = countRating;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getChatUserName() {
		return chatUserName;
	}
	public void setChatUserName(String chatUserName) {
		this.chatUserName = chatUserName;
	}
	public String getChatNickname() {
		return chatNickname;
	}
	public void setChatNickname(String chatNickname) {
		this.chatNickname = chatNickname;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getLike() {
		return like;
	}
	public void setLike(String like) {
		this.like = like;
	}

	public List<UserRate> getUserRates() {
		return userRates;
	}
	/**
	 * Stores the caller's list itself; passing null is allowed, and addUserRater then starts a new
	 * list.
	 */
	public void setUserRates(List<UserRate> userRates) {
		this.userRates = userRates;
	}
	/**
	 * Appends one follower built from six strings; the null check matters only after
	 * setFlower(null), since the field starts as an empty list. Duplicates are not detected.
	 */
	public void addFlower(String id,String userName,String showName,
			String avatar,String jobTitle,String userType){
		User user = new User(id, userName, showName,
				avatar, jobTitle,userType);
		if(flower == null)
			flower = new ArrayList<User>();
		flower.add(user);

	}
	/**
	 * The ten strings go straight through, in the same order, to the Service constructor, so
	 * serviceFee comes before serviceActuralFee and coutRate ends up in countRating; a swapped
	 * pair at the call site compiles and is stored as given.
	 */
	public void addService(String id,String jobTitle,String serviceTitle,String serviceDescription,
			String serviceHour,String serviceFee,String serviceActuralFee,String serviceAvailabe,String averageRating,String coutRate){
		Service serviceItem = new Service(id, jobTitle, serviceTitle, serviceDescription, serviceHour, serviceFee, serviceActuralFee, serviceAvailabe, averageRating,coutRate);

		if (sevice == null)
			sevice = new ArrayList<Service>();
		sevice.add(serviceItem);
	}

	/**
	 * The first five strings describe the rating and the last six describe the rater, which the
	 * UserRate constructor turns into a nested User.
	 */
	public void addUserRater(String id,String rate_point,String rate_date,String service_title,String comment,String uId,
			String userName,String showName,String avatar,String jobTitle,String userType){
		UserRate userRate = new UserRate(id, rate_point, rate_date, service_title, comment, uId, userName, showName, avatar, jobTitle, userType);
		if(userRates == null)
			userRates = new ArrayList<>();
		userRates.add(userRate);
	}

	/**
	 * Creates the list on first use, so the first call on a fresh object turns a null skillMajor
	 * into a one-element list.
	 */
	public void addSkillMajor(String skill){
		if(skillMajor == null)
			skillMajor = new ArrayList<String>();
		skillMajor.add(skill);

	}
	/**
	 * Works like addSkillMajor but for skillField.
	 */
	public void addSkillFiel(String skill){
		if(skillField == null)
			skillField = new ArrayList<String>();
		skillField.add(skill);

	}
	public String getMeetingTime() {
		return meetingTime;
	}
	public void setMeetingTime(String meetingTime) {
		this.meetingTime = meetingTime;
	}
	public String getuId() {
		return uId;
	}
	public void setuId(String uId) {
		this.uId = uId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public String getTitleJob() {
		return titleJob;
	}
	public void setTitleJob(String titleJob) {
		this.titleJob = titleJob;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getAvailableTime() {
		return availableTime;
	}
	public void setAvailableTime(int availableTime) {
		this.availableTime = availableTime;
	}
	public int getFlowCount() {
		return flowCount;
	}
	public void setFlowCount(int flowCount) {
		this.flowCount = flowCount;
	}
	public String getMeetingLocation() {
		return meetingLocation;
	}


	public void setMeetingLocation(String meetingLocation) {
		this.meetingLocation = meetingLocation;
	}


	public String getMeetingLocationDetail() {
		return meetingLocationDetail;
	}


	public void setMeetingLocationDetail(String meetingLocationDetail) {
		this.meetingLocationDetail = meetingLocationDetail;
	}


	public String getMeetingTimeDetail() {
		return meetingTimeDetail;
	}


	public void setMeetingTimeDetail(String meetingTimeDetail) {
		this.meetingTimeDetail = meetingTimeDetail;
	}


	public List<String> getSkillMajor() {
		return skillMajor;
	}


	public void setSkillMajor(List<String> skillMajor) {
		this.skillMajor = skillMajor;
	}


	public List<String> getSkillField() {
		return skillField;
	}


	public void setSkillField(List<String> skillField) {
		this.skillField = skillField;
	}



	/**
	 * Returns the live list, so adding to it from outside changes this object too.
	 */
	public List<User> getFlower() {
		return flower;
	}


	/**
	 * Stores the caller's list itself, so the caller and this object share one list afterwards.
	 */
	public void setFlower(List<User> flower) {
		this.flower = flower;
	}


	/**
	 * Returns the same live list that addService appends to.
	 */
	public List<Service> getSevice() {
		return sevice;
	}


	/**
	 * Stores the caller's list itself; after setSevice(null) the next addService starts a fresh
	 * list.
	 */
	public void setSevice(List<Service> sevice) {
		this.sevice = sevice;
	}



	/**
	 * Inner class holding one follower or rater; all six fields are strings kept exactly as
	 * passed.
	 */
	public class User{
		private String id;
		private String userName;
		private String showName;
		private String avatar;
		private String jobTitle;
		private String userType;

		@SuppressWarnings("unused")
		public User(String id, String userName, String showName, String avatar,
				String jobTitle,String userType) {
			super();
			this.id = id;
			this.userName = userName;
			this.showName = showName;
			this.avatar = avatar;
			this.jobTitle = jobTitle;
			this.userType = userType;
		}



		public String getUserType() {
			return userType;
		}



		public void setUserType(String userType) {
			this.userType = userType;
		}



		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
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
		public String getJobTitle() {
			return jobTitle;
		}
		public void setJobTitle(String jobTitle) {
			this.jobTitle = jobTitle;
		}
	}

	/**
	 * Inner class for one offered service; every field, including fees, hours and ratings, is a
	 * string, so any numeric meaning is left to callers.
	 */
	public class Service{
		private String id;
		private String jobTitle;
		private String serviceTitle;
		private String serviceDescription;
		private String serviceHour;
		private String serviceFee;
		private String serviceActuralFee;
		private String serviceAvailabe;
		private String averageRating;
		private String countRating;
		@SuppressWarnings("unused")
		public Service(String id, String jobTitle, String serviceTitle,
				String serviceDescription, String serviceHour,
				String serviceFee, String serviceActuralFee,
				String serviceAvailabe,String averageRating,String count_rating) {
			super();
			this.id = id;
			this.jobTitle = jobTitle;
			this.serviceTitle = serviceTitle;
			this.serviceDescription = serviceDescription;
			this.serviceHour = serviceHour;
			this.serviceFee = serviceFee;
			this.serviceActuralFee = serviceActuralFee;
			this.serviceAvailabe = serviceAvailabe;
			this.averageRating = averageRating;
			// The parameter is named count_rating, so the field is assigned without this.
			countRating = count_rating;
		}
		public String getCountRating() {
			return countRating;
		}
		public void setCountRating(String countRating) {
			this.countRating = countRating;
		}
		public String getServiceHour() {
			return serviceHour;
		}
		public void setServiceHour(String serviceHour) {
			this.serviceHour = serviceHour;
		}
		public String getServiceFee() {
			return serviceFee;
		}
		public void setServiceFee(String serviceFee) {
			this.serviceFee = serviceFee;
		}
		public String getServiceActuralFee() {
			return serviceActuralFee;
		}
		public void setServiceActuralFee(String serviceActuralFee) {
			this.serviceActuralFee = serviceActuralFee;
		}
		public String getServiceAvailabe() {
			return serviceAvailabe;
		}
		public void setServiceAvailabe(String serviceAvailabe) {
			this.serviceAvailabe = serviceAvailabe;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getJobTitle() {
			return jobTitle;
		}
		public void setJobTitle(String jobTitle) {
			this.jobTitle = jobTitle;
		}
		public String getServiceTitle() {
			return serviceTitle;
		}
		public void setServiceTitle(String serviceTitle) {
			this.serviceTitle = serviceTitle;
		}
		public String getServiceDescription() {
			return serviceDescription;
		}
		public void setServiceDescription(String serviceDescription) {
			this.serviceDescription = serviceDescription;
		}
		public String getAverageRating() {
			return averageRating;
		}
		public void setAverageRating(String averageRating) {
			this.averageRating = averageRating;
		}
	}


	/**
	 * Inner class for one rating; its fields are strings, and the rater is a nested User rather
	 * than a separate id.
	 */
	public class UserRate{
		private String id;
		private String rate_point;
		private String rate_date;
		private String service_title;
		private String comment;
		private User rater;
		@SuppressWarnings("unused")
		public UserRate(String id, String rate_point, String rate_date,
				String service_title, String comment, String uId,
				String userName, String showName, String avatar,
				String jobTitle,String userType) {
			super();
			this.id = id;
			this.rate_point = rate_point;
			this.rate_date = rate_date;
			this.service_title = service_title;
			this.comment = comment;
			// The rater is built from the last six constructor arguments, so a new UserRate has a
			// non-null rater until setRater replaces it.
			if(rater == null )
				rater = new User(uId, userName, showName, avatar, jobTitle,userType);
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getRate_point() {
			return rate_point;
		}
		public void setRate_point(String rate_point) {
			this.rate_point = rate_point;
		}
		public String getRate_date() {
			return rate_date;
		}
		public void setRate_date(String rate_date) {
			this.rate_date = rate_date;
		}
		public String getService_title() {
			return service_title;
		}
		public void setService_title(String service_title) {
			this.service_title = service_title;
		}
		public String getComment() {
			return comment;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}

		public User getRater() {
			return rater;
		}
		/**
		 * Replaces the rater with the given reference, null included.
		 */
		public void setRater(User rater) {
			this.rater = rater;
		}

	}
}
