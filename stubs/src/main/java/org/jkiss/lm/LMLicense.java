/*
 * Stand-in for the licence manager's licence: who holds it, for which product, until when.
 */
package org.jkiss.lm;

import org.jkiss.code.Nullable;

import java.util.Date;

public class LMLicense {

    private final String licenseId;
    private final String owner;
    @Nullable
    private final Date licenseEndTime;
    private final Date supportEndDate;
    private final boolean subscription;

    public LMLicense(String licenseId, String owner, @Nullable Date licenseEndTime, Date supportEndDate, boolean subscription) {
        this.licenseId = licenseId;
        this.owner = owner;
        this.licenseEndTime = licenseEndTime;
        this.supportEndDate = supportEndDate;
        this.subscription = subscription;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Null for a licence without an end.
     */
    @Nullable
    public Date getLicenseEndTime() {
        return licenseEndTime;
    }

    public Date getSupportEndDate() {
        return supportEndDate;
    }

    public boolean isSubscription() {
        return subscription;
    }
}
