package evvavik.com.gson;

import com.google.gson.Gson;

/**
 * Body of the cloud's user look-up (POST users/_v1): who the measurements belong to. The server
 * answers {"data":"<JWT>"}, whose payload carries the user's "id". A null cardId is left out.
 */
public class UploadUserInfoReq {
    private String cardId;
    private String name;
    private String ROCId;
    private String birthday;
    private Integer gender;

    public UploadUserInfoReq(String cardId, String name, String rocId, String birthday, Integer gender) {
        this.cardId = cardId;
        this.name = name;
        this.ROCId = rocId;
        this.birthday = birthday;
        this.gender = gender;
    }

    public String getCardId() {
        return cardId;
    }

    public String getName() {
        return name;
    }

    public String getROCId() {
        return ROCId;
    }

    public String getBirthday() {
        return birthday;
    }

    public Integer getGender() {
        return gender;
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }
}
