/*
 * Collects service entries into one list: each call to setListService builds a ServiceDes from its
 * seven strings and appends it, so despite its name it adds rather than replaces, and two calls
 * with the same values give two entries. getListService hands back that live list, which starts
 * empty and is never reassigned here. ServiceDes is a non-static inner class, so each entry is
 * tied to the enclosing collector instance.
 */
package com.obnotra.apps.wepeers.objects;

import java.util.ArrayList;
import java.util.List;

public class CheckExpertAvailabelItems {
	private List<ServiceDes> listService = new ArrayList<CheckExpertAvailabelItems.ServiceDes>();
	public List<ServiceDes> getListService() {
		return listService;
	}
	public void setListService(String serviceId,String jobTitle, String serviceTitle,
			String serviceDes,String serviceFee, String serviceAvailabel,String averageRating) {
		// Uses the seven-argument ServiceDes constructor, so actualServiceFee stays null on every
		// entry added this way until setActualServiceFee is called.
		listService.add(new ServiceDes(serviceId,jobTitle, serviceTitle, serviceDes,serviceFee, serviceAvailabel,averageRating));
	}



	/**
	 * All values, fees and ratings included, are kept as strings exactly as given; nothing is
	 * parsed or checked.
	 */
	public class ServiceDes{
		private String serviceId;
		private String jobTitle;
		private String serviceTitle;
		private String serviceDes;
		private String serviceFee;
		private String serviceAvailabel;
		private String averageRating;
		private String actualServiceFee;

		@SuppressWarnings("unused")
		public ServiceDes(String serviceId, String jobTitle,
                          String serviceTitle, String serviceDes, String serviceFee,
                          String serviceAvailabel, String averageRating) {
			super();
			this.serviceId = serviceId;
			this.jobTitle = jobTitle;
			this.serviceTitle = serviceTitle;
			this.serviceDes = serviceDes;
			this.serviceFee = serviceFee;
			this.serviceAvailabel = serviceAvailabel;
			this.averageRating = averageRating;
		}

		/**
		 * Takes actualServiceFee as the seventh argument, before averageRating, whereas the other
		 * constructor ends with averageRating; a call moved between the two must reorder its
		 * arguments.
		 */
		public ServiceDes(String serviceId, String jobTitle,
						  String serviceTitle, String serviceDes, String serviceFee,
						  String serviceAvailabel, String actualServiceFee,String averageRating) {
			super();
			this.serviceId = serviceId;
			this.jobTitle = jobTitle;
			this.serviceTitle = serviceTitle;
			this.serviceDes = serviceDes;
			this.serviceFee = serviceFee;
			this.serviceAvailabel = serviceAvailabel;
			this.actualServiceFee = actualServiceFee;
			this.averageRating = averageRating;
		}

		public String getActualServiceFee() {
			return actualServiceFee;
		}

		public void setActualServiceFee(String actualServiceFee) {
			this.actualServiceFee = actualServiceFee;
		}

		/**
		 * Leaves every field null, to be filled through the setters.
		 */
		public ServiceDes() {
			super();
		}

		public String getAverageRating() {
			return averageRating;
		}



		public void setAverageRating(String averageRating) {
			this.averageRating = averageRating;
		}



		public String getServiceAvailabel() {
			return serviceAvailabel;
		}
		public void setServiceAvailabel(String serviceAvailabel) {
			this.serviceAvailabel = serviceAvailabel;
		}
		public String getServiceId() {
			return serviceId;
		}
		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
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
		public String getServiceDes() {
			return serviceDes;
		}
		public void setServiceDes(String serviceDes) {
			this.serviceDes = serviceDes;
		}
		public String getServiceFee() {
			return serviceFee;
		}
		public void setServiceFee(String serviceFee) {
			this.serviceFee = serviceFee;
		}

		
	}
}
