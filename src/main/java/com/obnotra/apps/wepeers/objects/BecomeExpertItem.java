/*
 * Plain mutable holder of one expert application. Setters fill in the applicant's details, one
 * flat set of service fields and an optional ExpertDetailItems, and getters return them. Further
 * services go into a list through addServices. Nothing is validated, and every value, counts and
 * dates included, is kept as a string exactly as given.
 */
package com.obnotra.apps.wepeers.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * An application to become an expert, as submitted, with up to three services.
 */
public class BecomeExpertItem {
    private String id;
    private String name;
    private String availableTime;
    private String availableLocation;
    private String availableTimePerWeek;
    private String email;
    private String phone;
    private String jobTitle;
    private String introduction;
    private String whereKnowAbout;
    private String applyDate;
    private String status;
    /**
     * A single service kept flat on the item, apart from the services list; setting these adds
     * nothing to that list.
     */
    private String serviceTitle;
    private String serviceDetails;
    private String serviceHourCount;
    private String servicePrince;
    /**
     * Null until setExpertDetailItems is called.
     */
    private ExpertDetailItems expertDetailItems;
    /**
     * Created empty with the object, so getServices never returns null.
     */
    private List<Service> services = new ArrayList<Service>();

    /**
     * An inner, not static, class: a Service can only be built through an existing item (item.new
     * Service(...)), and it holds a reference to that item.
     */
    public class Service {
        /**
         * All final, so a Service cannot change once it is built.
         */
        private final String introduction, serviceTitle, serviceDetails, serviceNote, servicePrince;

        /**
         * The arguments are stored in the order given; five plain strings, so callers must keep
         * them in the right order.
         */
        public Service(String introduction, String serviceTitle, String serviceDetails, String serviceNote, String servicePrince) {
            this.introduction = introduction;
            this.serviceTitle = serviceTitle;
            this.serviceDetails = serviceDetails;
            this.serviceNote = serviceNote;
            this.servicePrince = servicePrince;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getServiceTitle() {
            return serviceTitle;
        }

        public String getServiceDetails() {
            return serviceDetails;
        }

        public String getServiceNote() {
            return serviceNote;
        }

        public String getServicePrince() {
            return servicePrince;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvailableTime() {
        return availableTime;
    }

    public void setAvailableTime(String availableTime) {
        this.availableTime = availableTime;
    }

    public String getAvailableLocation() {
        return availableLocation;
    }

    public void setAvailableLocation(String availableLocation) {
        this.availableLocation = availableLocation;
    }

    public String getAvailableTimePerWeek() {
        return availableTimePerWeek;
    }

    public void setAvailableTimePerWeek(String availableTimePerWeek) {
        this.availableTimePerWeek = availableTimePerWeek;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getWhereKnowAbout() {
        return whereKnowAbout;
    }

    public void setWhereKnowAbout(String whereKnowAbout) {
        this.whereKnowAbout = whereKnowAbout;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public void setServiceDetails(String serviceDetails) {
        this.serviceDetails = serviceDetails;
    }

    public void setServiceHourCount(String serviceHourCount) {
        this.serviceHourCount = serviceHourCount;
    }

    public void setServicePrince(String servicePrince) {
        this.servicePrince = servicePrince;
    }

    public ExpertDetailItems getExpertDetailItems() {
        return expertDetailItems;
    }

    public void setExpertDetailItems(ExpertDetailItems expertDetailItems) {
        this.expertDetailItems = expertDetailItems;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes to it show up in this item.
     */
    public List<Service> getServices() {
        return services;
    }

    /**
     * Appends without checking for null or duplicates; the list keeps the order of the calls.
     */
    public void addServices(Service service) {
        services.add(service);
    }
}
