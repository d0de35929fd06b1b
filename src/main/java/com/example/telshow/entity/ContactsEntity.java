/*
 * Row model for the CONTACTS_ENTITY table, which ContactsEntityDao reads and writes field by
 * field. A contact refers to a theme through themeId and also stores two image URLs.
 */
package com.example.telshow.entity;

public class ContactsEntity {

    /**
     * Null until the row is inserted; the DAO then writes the new row id back into it.
     */
    private Long id;
    /**
     * Must be set before insert, because the NAME column is NOT NULL.
     */
    private String name;
    /**
     * Must be non-null before insert or update, because the DAO unboxes it when binding and a null
     * throws a NullPointerException.
     */
    private Long themeId;
    /**
     * Starts as an empty string only through the no-argument constructor; the full constructor and
     * the setter may store null.
     */
    private String pinYinName = "";
    private String keyword;

    private String answerImgUrl;
    private String refuseImgUrl;

    /**
     * Used by the DAO when reading a cursor, with the arguments in column order.
     */
    public ContactsEntity(Long id, String name, Long themeId,
                          String pinYinName, String keyword, String answerImgUrl,
                          String refuseImgUrl) {
        this.id = id;
        this.name = name;
        this.themeId = themeId;
        this.pinYinName = pinYinName;
        this.keyword = keyword;
        this.answerImgUrl = answerImgUrl;
        this.refuseImgUrl = refuseImgUrl;
    }

    public ContactsEntity() {
    }

    public String getAnswerImgUrl() {
        return this.answerImgUrl;
    }

    public Long getId() {
        return this.id;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public String getName() {
        return this.name;
    }

    public String getPinYinName() {
        return this.pinYinName;
    }

    public String getRefuseImgUrl() {
        return this.refuseImgUrl;
    }

    public Long getThemeId() {
        return this.themeId;
    }

    public void setAnswerImgUrl(String answerImgUrl) {
        this.answerImgUrl = answerImgUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinYinName(String pinYinName) {
        this.pinYinName = pinYinName;
    }

    public void setRefuseImgUrl(String refuseImgUrl) {
        this.refuseImgUrl = refuseImgUrl;
    }

    public void setThemeId(Long themeId) {
        this.themeId = themeId;
    }
}
