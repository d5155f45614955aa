package com.melsadex.join.protocol.homed.domain;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds one string per picture size. Each is null when the JSON has no key for that size.
 */
public class Pic implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1100963981524715173L;
	/**
	 * JSON keys such as "350x297" begin with a digit and are not valid Java names. Each field
	 * therefore gets an underscore prefix, and its SerializedName carries the real key. The field
	 * can be renamed freely, but the SerializedName string must match the JSON key exactly. Expose
	 * only matters when Gson is built with excludeFieldsWithoutExposeAnnotation. In that mode, a
	 * field added without Expose is silently left out in both directions.
	 */
	@Expose
    @SerializedName("350x297")
    private String _350x297;
    @Expose
    @SerializedName("232x198")
    private String _232x198;
    @Expose
    @SerializedName("120x114")
    private String _120x114;
    @Expose
    @SerializedName("710x297")
    private String _710x297;
    @Expose
    @SerializedName("710x604")
    private String _710x604;
    @Expose
    @SerializedName("1070x604")
    private String _1070x604;
    /**
     * Keys read width then height, so this one is taller than it is wide. Swapping the two numbers
     * names a different key and leaves the field null.
     */
    @Expose
    @SerializedName("604x1430")
    private String _604x1430;
    @Expose
    @SerializedName("1070x911")
    private String _1070x911;
    @Expose
    @SerializedName("474x198")
    private String _474x198;
    @Expose
    @SerializedName("474x406")
    private String _474x406;
    @Expose
    @SerializedName("716x406")
    private String _716x406;
    @Expose
    @SerializedName("958x406")
    private String _958x406;
    @Expose
    @SerializedName("716x614")
    private String _716x614;
    @Expose
    @SerializedName("245x114")
    private String _245x114;
    @Expose
    @SerializedName("245x233")
    private String _245x233;
    @Expose
    @SerializedName("370x233")
    private String _370x233;
    @Expose
    @SerializedName("495x233")
    private String _495x233;
    @Expose
    @SerializedName("370x352")
    private String _370x352;
    @Expose
    @SerializedName("195x352")
    private String _195x352;
    @Expose
    @SerializedName("178x142")
    private String _178x142;
    /**
     * This key follows the same width-by-height pattern as the others. Gson matches it only by
     * exact string, so no size is ever parsed from it.
     */
    @Expose
    @SerializedName("720x576")
    private String _720x576;
    @Expose
    @SerializedName("146x177")
    private String _146x177;
    @Expose
    @SerializedName("476x145")
    private String _476x145;
    @Expose
    @SerializedName("336x406")
    private String _336x406;
    @Expose
    @SerializedName("163x198")
    private String _163x198;
    @Expose
    @SerializedName("117x142")
    private String _117x142;

    /**
     * 
     * @return
     *     The _350x297
     */
    public String get350x297() {
        return _350x297;
    }

    /**
     * 
     * @param _350x297
     *     The 350x297
     */
    public void set350x297(String _350x297) {
        // The setter stores the reference as given, and null is accepted. Serializing a null field
        // omits its key unless Gson is built with serializeNulls.
        this._350x297 = _350x297;
    }

    /**
     * 
     * @return
     *     The _232x198
     */
    public String get232x198() {
        return _232x198;
    }

    /**
     * 
     * @param _232x198
     *     The 232x198
     */
    public void set232x198(String _232x198) {
        this._232x198 = _232x198;
    }

    /**
     * 
     * @return
     *     The _120x114
     */
    public String get120x114() {
        return _120x114;
    }

    /**
     * 
     * @param _120x114
     *     The 120x114
     */
    public void set120x114(String _120x114) {
        this._120x114 = _120x114;
    }

    /**
     * 
     * @return
     *     The _710x297
     */
    public String get710x297() {
        return _710x297;
    }

    /**
     * 
     * @param _710x297
     *     The 710x297
     */
    public void set710x297(String _710x297) {
        this._710x297 = _710x297;
    }

    /**
     * 
     * @return
     *     The _710x604
     */
    public String get710x604() {
        return _710x604;
    }

    /**
     * 
     * @param _710x604
     *     The 710x604
     */
    public void set710x604(String _710x604) {
        this._710x604 = _710x604;
    }

    /**
     * 
     * @return
     *     The _1070x604
     */
    public String get1070x604() {
        return _1070x604;
    }

    /**
     * 
     * @param _1070x604
     *     The 1070x604
     */
    public void set1070x604(String _1070x604) {
        this._1070x604 = _1070x604;
    }

    /**
     * 
     * @return
     *     The _604x1430
     */
    public String get604x1430() {
        return _604x1430;
    }

    /**
     * 
     * @param _604x1430
     *     The 604x1430
     */
    public void set604x1430(String _604x1430) {
        this._604x1430 = _604x1430;
    }

    /**
     * 
     * @return
     *     The _1070x911
     */
    public String get1070x911() {
        return _1070x911;
    }

    /**
     * 
     * @param _1070x911
     *     The 1070x911
     */
    public void set1070x911(String _1070x911) {
        this._1070x911 = _1070x911;
    }

    /**
     * 
     * @return
     *     The _474x198
     */
    public String get474x198() {
        return _474x198;
    }

    /**
     * 
     * @param _474x198
     *     The 474x198
     */
    public void set474x198(String _474x198) {
        this._474x198 = _474x198;
    }

    /**
     * 
     * @return
     *     The _474x406
     */
    public String get474x406() {
        return _474x406;
    }

    /**
     * 
     * @param _474x406
     *     The 474x406
     */
    public void set474x406(String _474x406) {
        this._474x406 = _474x406;
    }

    /**
     * 
     * @return
     *     The _716x406
     */
    public String get716x406() {
        return _716x406;
    }

    /**
     * 
     * @param _716x406
     *     The 716x406
     */
    public void set716x406(String _716x406) {
        this._716x406 = _716x406;
    }

    /**
     * 
     * @return
     *     The _958x406
     */
    public String get958x406() {
        return _958x406;
    }

    /**
     * 
     * @param _958x406
     *     The 958x406
     */
    public void set958x406(String _958x406) {
        this._958x406 = _958x406;
    }

    /**
     * 
     * @return
     *     The _716x614
     */
    public String get716x614() {
        return _716x614;
    }

    /**
     * 
     * @param _716x614
     *     The 716x614
     */
    public void set716x614(String _716x614) {
        this._716x614 = _716x614;
    }

    /**
     * 
     * @return
     *     The _245x114
     */
    public String get245x114() {
        return _245x114;
    }

    /**
     * 
     * @param _245x114
     *     The 245x114
     */
    public void set245x114(String _245x114) {
        this._245x114 = _245x114;
    }

    /**
     * 
     * @return
     *     The _245x233
     */
    public String get245x233() {
        return _245x233;
    }

    /**
     * 
     * @param _245x233
     *     The 245x233
     */
    public void set245x233(String _245x233) {
        this._245x233 = _245x233;
    }

    /**
     * 
     * @return
     *     The _370x233
     */
    public String get370x233() {
        return _370x233;
    }

    /**
     * 
     * @param _370x233
     *     The 370x233
     */
    public void set370x233(String _370x233) {
        this._370x233 = _370x233;
    }

    /**
     * 
     * @return
     *     The _495x233
     */
    public String get495x233() {
        return _495x233;
    }

    /**
     * 
     * @param _495x233
     *     The 495x233
     */
    public void set495x233(String _495x233) {
        this._495x233 = _495x233;
    }

    /**
     * 
     * @return
     *     The _370x352
     */
    public String get370x352() {
        return _370x352;
    }

    /**
     * 
     * @param _370x352
     *     The 370x352
     */
    public void set370x352(String _370x352) {
        this._370x352 = _370x352;
    }

    /**
     * 
     * @return
     *     The _195x352
     */
    public String get195x352() {
        return _195x352;
    }

    /**
     * 
     * @param _195x352
     *     The 195x352
     */
    public void set195x352(String _195x352) {
        this._195x352 = _195x352;
    }

    /**
     * 
     * @return
     *     The _178x142
     */
    public String get178x142() {
        return _178x142;
    }

    /**
     * 
     * @param _178x142
     *     The 178x142
     */
    public void set178x142(String _178x142) {
        this._178x142 = _178x142;
    }

    /**
     * 
     * @return
     *     The _720x576
     */
    public String get720x576() {
        return _720x576;
    }

    /**
     * 
     * @param _720x576
     *     The 720x576
     */
    public void set720x576(String _720x576) {
        this._720x576 = _720x576;
    }

    /**
     * 
     * @return
     *     The _146x177
     */
    public String get146x177() {
        return _146x177;
    }

    /**
     * 
     * @param _146x177
     *     The 146x177
     */
    public void set146x177(String _146x177) {
        this._146x177 = _146x177;
    }

    /**
     * 
     * @return
     *     The _476x145
     */
    public String get476x145() {
        return _476x145;
    }

    /**
     * 
     * @param _476x145
     *     The 476x145
     */
    public void set476x145(String _476x145) {
        this._476x145 = _476x145;
    }

    /**
     * 
     * @return
     *     The _336x406
     */
    public String get336x406() {
        return _336x406;
    }

    /**
     * 
     * @param _336x406
     *     The 336x406
     */
    public void set336x406(String _336x406) {
        this._336x406 = _336x406;
    }

    /**
     * 
     * @return
     *     The _163x198
     */
    public String get163x198() {
        return _163x198;
    }

    /**
     * 
     * @param _163x198
     *     The 163x198
     */
    public void set163x198(String _163x198) {
        this._163x198 = _163x198;
    }

    /**
     * 
     * @return
     *     The _117x142
     */
    public String get117x142() {
        return _117x142;
    }

    /**
     * 
     * @param _117x142
     *     The 117x142
     */
    public void set117x142(String _117x142) {
        this._117x142 = _117x142;
    }


}
