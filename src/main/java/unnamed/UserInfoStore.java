/*
 * Keeps the logged-in user's profile in a content provider table through a single shared instance.
 * saveUserInfo deletes every row before inserting one, and loadUserInfo returns a user only when
 * exactly one row exists, so together they treat the table as holding one current user.
 * containsImsi, deleteByImsi and updateUserInfo select rows by the imsi column. Every method
 * catches Exception, prints it, and then returns false or null instead of throwing.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.ant.cp.ProviderContract.UserInfoColumns;

public class UserInfoStore {

	private static UserInfoStore instance = null;
	/**
	 * Static and reset on every getInstance call, so all methods use the most recently assigned
	 * context.
	 */
	private static Context context = null;

	private UserInfoStore(Context context) {
		UserInfoStore.context = context;
	}

	/**
	 * The context argument is overwritten with NaviManager's context before use, so the caller's
	 * value is ignored. The instance is created once, but the static context is refreshed on every
	 * call.
	 */
	public static UserInfoStore getInstance(Context context) {
		context = NaviManager.getInstance().getContext();
		if (instance == null)
			instance = new UserInfoStore(context);
		UserInfoStore.context = context;
		return instance;
	}

	/**
	 * Queries rows whose imsi equals the argument, then walks them and compares each stored value
	 * with equals. On the first match it closes the cursor and returns true. No rows, no match or
	 * any exception yield false.
	 */
	public boolean containsImsi(String m_Imsi) {
		Cursor cur = null;
		try {
			ContentResolver cr = context.getContentResolver();
			cur = cr.query(UserInfoColumns.CONTENT_URI, null, "imsi =?", new String[] { m_Imsi }, null);
			if (cur != null) {
				cur.moveToFirst();
				if (cur.getCount() > 0) {
					do {
						String strImsi = cur.getString(cur.getColumnIndex("imsi"));
						if (m_Imsi.equals(strImsi)) {
							if (cur != null && !cur.isClosed())
								cur.close();
							return true;
						}

					} while (cur.moveToNext());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when nothing matched or after the catch. With no finally block, this is the only
		// close on those paths.
		if (cur != null && !cur.isClosed())
			cur.close();
		return false;
	}

	/**
	 * Replaces rather than merges. If the delete succeeds but the insert throws, the table is left
	 * empty. A null uif does nothing.
	 */
	public void saveUserInfo(UserInfo uif) {
		if (uif != null) {
			try {
				// 判断当前数据库是否已经
				Cursor cur = context.getContentResolver().query(UserInfoColumns.CONTENT_URI, null, null, null, null);
				// The query serves only to detect existing rows. A delete with a null selection
				// removes all of them.
				if (cur != null && cur.getCount() > 0) { // 数据库里已经有用户信息，先删除所有
					context.getContentResolver().delete(UserInfoColumns.CONTENT_URI, null, null);
				}
				if (cur != null) {
					cur.close();
				}
				// 将登录用户的信息插入到数据库
				ContentValues values = new ContentValues();
				values.put("imsi", uif.getImsi());
				values.put("mdn", uif.getMdn());
				values.put("areacode", uif.getAreacode());
				// The column names for nickname and carNumber ("nick", "carNumEnd") differ from
				// UserInfo's KEY_ constants. loadUserInfo and updateUserInfo use these same column
				// names, so renaming one means renaming all three. checkCode, oldPassword and
				// bitmap are never stored.
				values.put("nick", uif.getNickname());
				values.put("password", uif.getPassword());
				values.put("email", uif.getEmail());
				values.put("grade", uif.getGrade());
				values.put("level", uif.getLevel());
				values.put("score", uif.getScore());
				values.put("sex", uif.getSex());
				values.put("age", uif.getAge());
				values.put("car", uif.getCar());
				values.put("sign", uif.getSign());
				values.put("photoName", uif.getPhotoName());
				values.put("carNumEnd", uif.getCarNumber());
				values.put("uid", uif.getUid());
				context.getContentResolver().insert(UserInfoColumns.CONTENT_URI, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when at least one row with this imsi was deleted. Zero rows or an exception
	 * give false.
	 */
	public boolean deleteByImsi(String imsi) {
		boolean flag = false;
		try {
			int ret = context.getContentResolver().delete(UserInfoColumns.CONTENT_URI, "imsi=?", new String[] { imsi });
			if (ret > 0)
				flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;

	}

	/**
	 * Rewrites all 16 columns of the rows whose imsi equals the object's own imsi. A null or empty
	 * imsi skips the update and returns false. A null userInfo throws inside the try and also ends
	 * as false. This never inserts, so a user not yet saved stays absent.
	 */
	public boolean updateUserInfo(UserInfo userInfo) {
		boolean ret = false;
		try {
			if (TextUtils.isEmpty(userInfo.getImsi()) == false) {
				ContentValues values = new ContentValues();
				values.put("imsi", userInfo.getImsi());
				values.put("mdn", userInfo.getMdn());
				values.put("areacode", userInfo.getAreacode());
				values.put("nick", userInfo.getNickname());
				values.put("password", userInfo.getPassword());
				values.put("email", userInfo.getEmail());
				values.put("grade", userInfo.getGrade());
				values.put("level", userInfo.getLevel());
				values.put("score", userInfo.getScore());
				values.put("sex", userInfo.getSex());
				values.put("age", userInfo.getAge());
				values.put("car", userInfo.getCar());
				values.put("sign", userInfo.getSign());
				values.put("photoName", userInfo.getPhotoName());
				values.put("carNumEnd", userInfo.getCarNumber());
				values.put("uid", userInfo.getUid());
				int rows = context.getContentResolver().update(UserInfoColumns.CONTENT_URI, values, "imsi=?", new String[] { String
						.valueOf(userInfo.getImsi()) });
				if (rows > 0)
					ret = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Returns null for a null cursor, for zero or two or more rows, or for any exception; it never
	 * picks one row out of several. Each column index is looked up by name, so column order in the
	 * table does not matter.
	 */
	public UserInfo loadUserInfo() {
		UserInfo uif = null;
		Cursor mCursor = null;
		try {
			mCursor = context.getContentResolver().query(UserInfoColumns.CONTENT_URI, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
				if (mCursor.getCount() == 1) {
					String imsi = mCursor.getString(mCursor.getColumnIndex("imsi"));
					String mdn = mCursor.getString(mCursor.getColumnIndex("mdn"));
					String areacode = mCursor.getString(mCursor.getColumnIndex("areacode"));
					String nickname = mCursor.getString(mCursor.getColumnIndex("nick"));
					String password = mCursor.getString(mCursor.getColumnIndex("password"));
					String email = mCursor.getString(mCursor.getColumnIndex("email"));
					String grade = mCursor.getString(mCursor.getColumnIndex("grade"));
					String level = mCursor.getString(mCursor.getColumnIndex("level"));
					String score = mCursor.getString(mCursor.getColumnIndex("score"));
					String sex = mCursor.getString(mCursor.getColumnIndex("sex"));
					String age = mCursor.getString(mCursor.getColumnIndex("age"));
					String car = mCursor.getString(mCursor.getColumnIndex("car"));
					String sign = mCursor.getString(mCursor.getColumnIndex("sign"));
					String photoName = mCursor.getString(mCursor.getColumnIndex("photoName"));
					String carNum = mCursor.getString(mCursor.getColumnIndex("carNumEnd"));
					String userId = mCursor.getString(mCursor.getColumnIndex("uid"));
					uif = new UserInfo();
					uif.setImsi(imsi);
					uif.setMdn(mdn);
					uif.setAreacode(areacode);
					uif.setNickname(nickname);
					uif.setPassword(password);
					uif.setEmail(email);
					uif.setGrade(grade);
					uif.setLevel(level);
					uif.setScore(score);
					uif.setSex(sex);
					uif.setAge(age);
					uif.setCar(car);
					uif.setSign(sign);
					uif.setPhotoName(photoName);
					uif.setCarNumber(carNum);
					uif.setUid(userId);
				}

			}
			// Closes the cursor on the normal path. The finally block checks isClosed, so it only
			// closes the cursor again when reading threw before this line.
			if (mCursor != null && !mCursor.isClosed())
				mCursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return uif;
	}

}
