/*
 * Carries a certificate holder's display fields and moves them between Android components as a
 * Parcelable. It is filled either by copying from a DataBean or by reading a Parcel. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, or values land in
 * the wrong fields.
 */
package cn.org.bjca.sdk.core.inner.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CertBean implements Parcelable {

    public CertBean() {
    }

    /**
     * Copies the fields one by one, so dataBean must be non-null.
     */
    public CertBean(DataBean dataBean) {
        this.startDate = dataBean.getStartDate();
        this.endDate = dataBean.getEndDate();
        this.userName = dataBean.getUserName();
        this.idTypeDes = dataBean.getIdTypeDes();
        this.sex = dataBean.getSex();
        this.unit = dataBean.getUnit();
        this.caOrgName = dataBean.getCaOrgName();
        this.caSealBase64 = dataBean.getCaSealBase64();
    }

    /**
     * 证书用户姓名
     */
    private String userName;

    /**
     * 证书用户性别
     */
    private String sex;

    /**
     * 证件类型
     */
    private String idTypeDes;

    /**
     * 所属单位
     */
    private String unit;

    /**
     * 证书颁发机构
     */
    private String caOrgName;

    /**
     * 证书有效期起始时间
     */
    private String startDate;

    /**
     * 证书有效期过期时间
     */
    private String endDate;

    /**
     * 印章
     */
    private String caSealBase64;

    public String getUserName() {
        return userName;
    }

    public String getSex() {
        return sex;
    }

    /**
     * The idTypeDes, unit, caOrgName and caSealBase64 getters turn null or empty into "".
     * userName, sex and the dates are returned as stored and may be null.
     */
    public String getIdTypeDes() {
        if (TextUtils.isEmpty(idTypeDes)) {
            return "";
        }
        return idTypeDes;
    }

    public String getUnit() {
        if (TextUtils.isEmpty(unit)) {
            return "";
        }
        return unit;
    }

    public String getCaOrgName() {
        if (TextUtils.isEmpty(caOrgName)) {
            return "";
        }
        return caOrgName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getCaSealBase64() {
        if (TextUtils.isEmpty(caSealBase64)) {
            return "";
        }
        return caSealBase64;
    }

    /**
     * Reads in the same order as writeToParcel: name, sex, id type, unit, issuer, start, end,
     * seal.
     */
    protected CertBean(Parcel in) {
        userName = in.readString();
        sex = in.readString();
        idTypeDes = in.readString();
        unit = in.readString();
        caOrgName = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        caSealBase64 = in.readString();
    }


    /**
     * Android uses this field to rebuild instances from a Parcel. newArray only allocates a
     * null-filled array.
     */
    public static final Creator<CertBean> CREATOR = new Creator<CertBean>() {
        @Override
        public CertBean createFromParcel(Parcel in) {
            return new CertBean(in);
        }

        @Override
        public CertBean[] newArray(int size) {
            return new CertBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(sex);
        dest.writeString(idTypeDes);
        dest.writeString(unit);
        dest.writeString(caOrgName);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(caSealBase64);
    }

    @Override
    public String toString() {
        // Labels differ from the field names: userName appears as name, and startDate and endDate
        // as startTime and endTime. Raw fields are printed, so nulls show as null.
        return "CertBean{" +
                "name='" + userName + '\'' +
                ", sex='" + sex + '\'' +
                ", idTypeDes='" + idTypeDes + '\'' +
                ", unit='" + unit + '\'' +
                ", caOrgName='" + caOrgName + '\'' +
                ", startTime='" + startDate + '\'' +
                ", endTime='" + endDate + '\'' +
                ", caSealBase64='" + caSealBase64 + '\'' +
                '}';
    }
}
