/*
 * Holds one set of search filter values as an ActiveAndroid table row whose column fields are
 * marked for Gson, and converts it to and from query strings. getUriSearchParam turns the
 * non-empty fields into a fixed-order "&name=value" string. getSearchParamFromApiLink parses a
 * query string back into this same object through makeAttribute. The static
 * getSearchParamFromWebURI builds a new object from a web path or query string, and returns null
 * when the form is not recognised or parsing fails. The label, status and empty-marker fields live
 * only in memory beside the column data.
 */
package com.fenvotix.model.account;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.fenvotix.util.ALog;
import com.fenvotix.util.AccountMappingObjectUtil;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;
import java.util.StringTokenizer;

@Table(name = "SearchParam")
public class SearchParam extends Model implements Serializable, Cloneable {

	/**
	 * A fixed serialVersionUID keeps Java serialization of saved instances readable after the
	 * class changes, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -6013953813810106034L;

	@Column(name = "searchparam_id")
	@Expose
	private String searchparam_id;

	@Column(name = "name")
	@Expose
	private String name;

	@Column(name = "query")
	@Expose
	private String query;

	@Column(name = "sid")
	@Expose
	private String sid;

	@Column(name = "a")
	@Expose
	private String a;
	/**
	 * tableau de marques
	 */
	@Column(name = "a_array")
	@Expose
	private List<String> a_array;

	@Column(name = "m")
	@Expose
	private String m;

	@Column(name = "st")
	@Expose
	private String st;

	@Column(name = "ins")
	@Expose
	private String ins;

	@Column(name = "fs")
	@Expose
	private String fs;

	@Column(name = "ifs")
	@Expose
	private String ifs;

	@Column(name = "pmi")
	@Expose
	private String pmi;

	@Column(name = "pma")
	@Expose
	private String pma;

	@Column(name = "ra")
	@Expose
	private String ra;

	@Column(name = "sl")
	@Expose
	private String sl;

	@Column(name = "mets")
	@Expose
	private String mets;
	@Column(name = "mets_array")
	@Expose
	private List<String> mets_array;

	@Column(name = "fa")
	@Expose
	private String fa;
	@Column(name = "fa_array")
	@Expose
	private List<String> fa_array;

	@Column(name = "sb")
	@Expose
	private String sb;

	@Column(name = "so")
	@Expose
	private String so;

	@Column(name = "p")
	@Expose
	private String p;

	@Column(name = "s")
	@Expose
	private String s;

	@Column(name = "att_universe_id")
	@Expose
	private String att_universe_id;
	private String universe_label;

	@Column(name = "att_area_id")
	@Expose
	private String att_area_id;
	private String area_label;

	@Column(name = "att_category_id")
	@Expose
	private String att_category_id;
	private String category_label;

	@Column(name = "b")
	@Expose
	private String b;

	@Column(name = "m_array")
	@Expose
	private List<String> m_array;

	public String getUniverse_label() {
		return universe_label;
	}

	public void setUniverse_label(String universe_label) {
		this.universe_label = universe_label;
	}

	public String getArea_label() {
		return area_label;
	}

	public void setArea_label(String area_label) {
		this.area_label = area_label;
	}

	public String getCategory_label() {
		return category_label;
	}

	public void setCategory_label(String category_label) {
		this.category_label = category_label;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getIns() {
		return ins;
	}

	public void setIns(String ins) {
		this.ins = ins;
	}

	public String getFs() {
		return fs;
	}

	public void setFs(String fs) {
		this.fs = fs;
	}

	public String getIfs() {
		return ifs;
	}

	public void setIfs(String ifs) {
		this.ifs = ifs;
	}

	public String getPmi() {
		return pmi;
	}

	public void setPmi(String pmi) {
		this.pmi = pmi;
	}

	public String getPma() {
		return pma;
	}

	public void setPma(String pma) {
		this.pma = pma;
	}

	public String getRa() {
		return ra;
	}

	public void setRa(String ra) {
		this.ra = ra;
	}

	public String getSl() {
		return sl;
	}

	public void setSl(String sl) {
		this.sl = sl;
	}

	public String getMets() {
		return mets;
	}

	public void setMets(String mets) {
		this.mets = mets;
	}

	public String getFa() {
		return fa;
	}

	public void setFa(String fa) {
		this.fa = fa;
	}

	public String getSb() {
		return sb;
	}

	public void setSb(String sb) {
		this.sb = sb;
	}

	public String getSo() {
		return so;
	}

	public void setSo(String so) {
		this.so = so;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getAtt_universe_id() {
		return att_universe_id;
	}

	public void setAtt_universe_id(String att_universe_id) {
		this.att_universe_id = att_universe_id;
	}

	/**
	 * setter de universe avec le label dans la foulée
	 */
	public void setAtt_universe_id(String att_universe_id, String universeLabel) {
		// The id and its display label are assigned together so the label cannot describe a
		// different id.
		this.att_universe_id = att_universe_id;
		this.universe_label = universeLabel;
	}

	public String getAtt_area_id() {
		return att_area_id;
	}

	public void setAtt_area_id(String att_area_id) {
		this.att_area_id = att_area_id;
	}

	/**
	 * setter de area avec le label dans la foulée
	 */
	public void setAtt_area_id(String att_area_id, String areaLabel) {
		this.att_area_id = att_area_id;
		this.area_label = areaLabel;
	}

	public String getAtt_category_id() {
		return att_category_id;
	}

	public void setAtt_category_id(String att_category_id) {
		this.att_category_id = att_category_id;
	}

	/**
	 * setter de category avec le label dans la foulée
	 */
	public void setAtt_category_id(String att_category_id, String categoryLabel) {
		this.att_category_id = att_category_id;
		this.category_label = categoryLabel;
	}

	public String getSearchparam_id() {
		return searchparam_id;
	}

	public void setSearchparam_id(String id) {
		this.searchparam_id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Passes this object to AccountMappingObjectUtil.setSearchPreference, which receives it as its
	 * only argument.
	 */
	public void setQueryField() {
		AccountMappingObjectUtil.setSearchPreference(this);
	}

	public SearchParam() {
	}

	/**
	 * emptyObject stays false for the no-argument constructor and can only be set through
	 * SearchParam(boolean); isEmptyObject is its only reader.
	 */
	private boolean emptyObject = false;

	/**
	 * statusCode and reasonPhrase, like emptyObject, are neither columns nor exposed, so they are
	 * not written with the row.
	 */
	private int statusCode;

	private String reasonPhrase;

	public SearchParam(boolean b) {
		this.emptyObject = b;
	}

	public void setStatusCode(int code) {
		this.statusCode = code;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public List<String> getA_array() {
		return a_array;
	}

	public void setA_array(List<String> a_array) {
		this.a_array = a_array;
	}

	public List<String> getM_array() {
		return m_array;
	}

	public void setM_array(List<String> m_array) {
		this.m_array = m_array;
	}

	public List<String> getMets_array() {
		return mets_array;
	}

	public void setMets_array(List<String> mets_array) {
		this.mets_array = mets_array;
	}

	public List<String> getFa_array() {
		return fa_array;
	}

	public void setFa_array(List<String> fa_array) {
		this.fa_array = fa_array;
	}

	public String getB() {
		return b;
	}

	public void setB(String b) {
		this.b = b;
	}

	public boolean isEmptyObject() {
		return emptyObject;
	}

	private boolean isNotNullAndNotEmpty(String s) {
		// Treats null, "" and "-1" alike as an unset filter, so a field holding "-1" is never
		// written into the URI string.
		return s != null && !s.equals("") && !s.equals("-1") ? true : false;
	}

	private String addToUriSearchParam(String nameParam, String valueParam) {
		// Each emitted pair starts with "&", so a non-empty result always begins with "&". For
		// example, ("sl", "20") gives "&sl=20", and ("sl", "-1") gives "".
		if (isNotNullAndNotEmpty(valueParam))
			return new StringBuilder("&").append(nameParam).append("=")
					.append(valueParam).toString();
		else
			return "";
	}

	private boolean isThereAlreadyThisParameter(String nameParam, String uri) {
		// The check splits on "&" and looks for name + "=" as a substring of any pair, not for an
		// exact key match; an empty string never contains a parameter.
		if (!uri.isEmpty()) {
			String[] tab = uri.split("&");
			if (tab != null && tab.length > 0) {
				for (String pair : tab) {
					if (pair.contains(nameParam + "=")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same string as getUriSearchParam but with p and b left out, whatever those fields hold.
	 */
	public String getUriSearchParamWithoutPAndB() {
		return getUriSearchParam(false, false);
	}

	public String getUriSearchParam() {
		return getUriSearchParam(true, true);
	}

	/**
	 * Méthode permettant d'avoir la requete de recherche en URI
	 */
	private String getUriSearchParam(boolean p, boolean b) {
		// Pairs are appended in a fixed order: a, b, fa, fs, ifs, ins, mets[], p, pma, pmi, ra, m,
		// s, sb, sid, sl, so, st, then the three att[...] ids. For example, a = "3", p = "-1" and
		// st = "new" give "&a=3&st=new". Only m and s are URL-encoded; every other value is
		// appended exactly as stored.
		String uriSearchParam = "";
		uriSearchParam += !isThereAlreadyThisParameter("a", uriSearchParam) ? addToUriSearchParam(
				"a", a) : "";
		if (b) {
			uriSearchParam += !isThereAlreadyThisParameter("b", uriSearchParam) ? addToUriSearchParam(
					"b", this.b) : "";
		}
		uriSearchParam += !isThereAlreadyThisParameter("fa", uriSearchParam) ? addToUriSearchParam(
				"fa", fa) : "";
		uriSearchParam += !isThereAlreadyThisParameter("fs", uriSearchParam) ? addToUriSearchParam(
				"fs", fs) : "";
		uriSearchParam += !isThereAlreadyThisParameter("ifs", uriSearchParam) ? addToUriSearchParam(
				"ifs", ifs) : "";
		uriSearchParam += !isThereAlreadyThisParameter("ins", uriSearchParam) ? addToUriSearchParam(
				"ins", ins) : "";
		uriSearchParam += !isThereAlreadyThisParameter("mets[]", uriSearchParam) ? addToUriSearchParam(
				"mets[]", mets) : "";
		if (p) {
			uriSearchParam += !isThereAlreadyThisParameter("p", uriSearchParam) ? addToUriSearchParam(
					"p", this.p) : "";
		}
		uriSearchParam += !isThereAlreadyThisParameter("pma", uriSearchParam) ? addToUriSearchParam(
				"pma", pma) : "";
		uriSearchParam += !isThereAlreadyThisParameter("pmi", uriSearchParam) ? addToUriSearchParam(
				"pmi", pmi) : "";
		uriSearchParam += !isThereAlreadyThisParameter("ra", uriSearchParam) ? addToUriSearchParam(
				"ra", ra) : "";
		// m and s are encoded before the emptiness test and without the duplicate check, so a
		// value with spaces or "&" stays one pair. For example, m = "a b" becomes "&m=a+b".
		try {
			if (m != null)
				uriSearchParam += addToUriSearchParam("m",
						URLEncoder.encode(m, "UTF8"));
			if (s != null)
				uriSearchParam += addToUriSearchParam("s",
						URLEncoder.encode(s, "UTF8"));
		} catch (Exception e) {
			// If encoding throws, the error is logged and building goes on, so the pair that
			// failed and, when m failed, the s pair are left out while the fields after them are
			// still added.
			ALog.e(e);
		}
		uriSearchParam += !isThereAlreadyThisParameter("sb", uriSearchParam) ? addToUriSearchParam(
				"sb", sb) : "";
		uriSearchParam += !isThereAlreadyThisParameter("sid", uriSearchParam) ? addToUriSearchParam(
				"sid", sid) : "";
		uriSearchParam += !isThereAlreadyThisParameter("sl", uriSearchParam) ? addToUriSearchParam(
				"sl", sl) : "";
		uriSearchParam += !isThereAlreadyThisParameter("so", uriSearchParam) ? addToUriSearchParam(
				"so", so) : "";
		uriSearchParam += !isThereAlreadyThisParameter("st", uriSearchParam) ? addToUriSearchParam(
				"st", st) : "";
		uriSearchParam += !isThereAlreadyThisParameter(
				"att[universe_id]", uriSearchParam) ? addToUriSearchParam(
				"att[universe_id]", att_universe_id) : "";
		uriSearchParam += !isThereAlreadyThisParameter("att[area_id]",
				uriSearchParam) ? addToUriSearchParam("att[area_id]", att_area_id)
				: "";
		uriSearchParam += !isThereAlreadyThisParameter(
				"att[category_id]", uriSearchParam) ? addToUriSearchParam(
				"att[category_id]", att_category_id) : "";

		return uriSearchParam;
	}

	/**
	 * Maps a query key to its setter and stores the value as given, without decoding. Keys not
	 * listed, including m, s and mets[] that getUriSearchParam emits, are ignored, so those fields
	 * keep whatever value they had.
	 */
	private void makeAttribute(String nameParam, String valueParam) {
		if (nameParam.equals("a")) {
			this.setA(valueParam);
		} else if (nameParam.equals("b")) {
			this.setB(valueParam);
		} else if (nameParam.equals("fa")) {
			this.setFa(valueParam);
		} else if (nameParam.equals("fs")) {
			this.setFs(valueParam);
		} else if (nameParam.equals("ifs")) {
			this.setIfs(valueParam);
		} else if (nameParam.equals("ins")) {
			this.setIns(valueParam);
		} else if (nameParam.equals("p")) {
			this.setP(valueParam);
		} else if (nameParam.equals("pma")) {
			this.setPma(valueParam);
		} else if (nameParam.equals("pmi")) {
			this.setPmi(valueParam);
		} else if (nameParam.equals("ra")) {
			this.setRa(valueParam);
		} else if (nameParam.equals("sb")) {
			this.setSb(valueParam);
		} else if (nameParam.equals("sid")) {
			this.setSid(valueParam);
		} else if (nameParam.equals("sl")) {
			this.setSl(valueParam);
		} else if (nameParam.equals("so")) {
			this.setSo(valueParam);
		} else if (nameParam.equals("st")) {
			this.setSt(valueParam);
		} else if (nameParam.equals("att[universe_id]")) {
			this.setAtt_universe_id(valueParam);
		} else if (nameParam.equals("att[area_id]")) {
			this.setAtt_area_id(valueParam);
		} else if (nameParam.equals("att[category_id]")) {
			this.setAtt_category_id(valueParam);
		}
	}

	public SearchParam getSearchParamFromApiLink(String uri) {
		// Expects the uri to contain "?", and takes the text after the first "?" as the query.
		String[] splittedUrl = uri.split("\\?");
		String s = splittedUrl[1]; 
		// The fields of this instance are overwritten and this same instance is returned, so
		// values absent from the link keep what they held before.
		StringTokenizer st = new StringTokenizer(s, "&");
		// Decompose l'url pour setter l'objet
		while (st.hasMoreElements()) {
			// Each token must contain "=" followed by a value. Anything after a second "=" is
			// dropped, so "sb=x=y" sets sb to "x".
			String[] elmts = st.nextToken().split("=");
			makeAttribute(elmts[0], elmts[1]);
		}
		return this;
	}

	@Override
	public SearchParam clone() throws CloneNotSupportedException {
		return (SearchParam) super.clone();
	}

	@Override
	public String toString() {
		// The three label fields are left out of this text, while the in-memory status and
		// empty-marker fields are included.
		return "SearchParam [searchparam_id=" + searchparam_id + ", name="
				+ name + ", query=" + query + ", sid=" + sid + ", a=" + a
				+ ", a_array=" + a_array + ", m=" + m + ", m_array=" + m_array
				+ ", st=" + st + ", ins=" + ins + ", fs=" + fs + ", ifs=" + ifs
				+ ", pmi=" + pmi + ", pma=" + pma + ", ra=" + ra + ", sl=" + sl
				+ ", mets=" + mets + ", mets_array=" + mets_array + ", fa="
				+ fa + ", fa_array=" + fa_array + ", sb=" + sb + ", so=" + so
				+ ", p=" + p + ", s=" + s + ", att_universe_id="
				+ att_universe_id + ", att_area_id=" + att_area_id
				+ ", att_category_id=" + att_category_id + ", b=" + b
				+ ", emptyObject=" + emptyObject + ", statusCode="
				+ statusCode + ", reasonPhrase=" + reasonPhrase + "]";
	}


	/**
	 * Construit un objet SearchParam à partir d'une url web, ou null si
	 * l'url n'est pas reconnue
	 */
	public static SearchParam getSearchParamFromWebURI(String webUri) {
		SearchParam sp = new SearchParam();
		// Each part is decoded after splitting, so an encoded "&", "=" or "/" stays inside its
		// value. For example, "marques/x%2Fy" yields m = "x/y".
		String s = webUri;
		try {
			// The branch is chosen by prefix and later path segments are read by position. For
			// example, "accueil-categorie/1/2/3" sets the universe to "1", the area to "2" and the
			// category to "3". A missing segment throws inside the try and the method returns
			// null.
			if (s.startsWith("marques")) {
				sp.setM(Uri.decode(s.split("/")[1]));
			} else if (s.startsWith("accueil-univers")) {
				sp.setAtt_universe_id(Uri.decode(s.split("/")[1]));
			} else if (s.startsWith("accueil-area")) {
				// An area path also carries the universe id in its first segment, so both are set.
				// For example, "accueil-area/4/9" gives universe "4" and area "9".
				sp.setAtt_universe_id(Uri.decode(s.split("/")[1]));
				sp.setAtt_area_id(Uri.decode(s.split("/")[2]));
			} else if (s.startsWith("accueil-categorie")) {
				sp.setAtt_universe_id(Uri.decode(s.split("/")[1]));
				sp.setAtt_area_id(Uri.decode(s.split("/")[2]));
				sp.setAtt_category_id(Uri.decode(s.split("/")[3]));
			} else if (s.contains("recherche-avancee?")
					|| s.contains("resultat-recherche?")) {
				// Both page markers are removed before splitting on "&". For example,
				// "resultat-recherche?search[a]=3&search[so]=asc" yields a = "3" and so = "asc".
				String[] paramsArray = s.replace("recherche-avancee?", "")
						.replace("resultat-recherche?", "").split("&");
				for (int i = 0; i < paramsArray.length; i++) {
					String[] paramvalue = paramsArray[i].split("=");
					for (int j = 0; j < paramvalue.length; j++)
						paramvalue[j] = Uri.decode(paramvalue[j]);
					// Keys are decoded before they are compared, case-insensitively, so a key with
					// percent-encoded brackets still matches. A pair without a value, such as
					// "search[a]", splits into one part and is skipped. Unknown keys are ignored.
					if (paramvalue.length >= 2) {
						// Fields are assigned directly rather than through setters, so the
						// two-argument id setters are not used and the labels stay null.
						if (paramvalue[0].equalsIgnoreCase("search[a]"))
							sp.a = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[b]"))
							sp.b = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[fa]"))
							sp.fa = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[fs]"))
							sp.fs = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[ifs]"))
							sp.ifs = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[ins]"))
							sp.ins = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[mets]"))
							sp.mets = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[p]"))
							sp.p = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[pma]"))
							sp.pma = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[pmi]"))
							sp.pmi = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[ra]"))
							sp.ra = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[m]"))
							sp.m = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[s]"))
							sp.s = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[sb]"))
							sp.sb = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[sid]"))
							sp.sid = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[sl]"))
							sp.sl = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[so]"))
							sp.so = paramvalue[1];
						else if (paramvalue[0].equalsIgnoreCase("search[st]"))
							sp.st = paramvalue[1];
						else if (paramvalue[0]
								.equalsIgnoreCase("search[att][universe_id]"))
							sp.att_universe_id = paramvalue[1];
						else if (paramvalue[0]
								.equalsIgnoreCase("search[att][area_id]"))
							sp.att_area_id = paramvalue[1];
						else if (paramvalue[0]
								.equalsIgnoreCase("search[att][category_id]"))
							sp.att_category_id = paramvalue[1];
					}
				}
			} else {
				// Input with no known prefix and neither query marker produces null rather than an
				// empty object, so callers must check for null.
				sp = null;
			}
		} catch (Exception e) {
			// Any failure while parsing also yields null, after logging, so the caller never gets
			// a half-filled object.
			sp = null;
			ALog.e("Invalid URI string in SearchParam from WEB URI", e);
		}
		return sp;
	}

}
