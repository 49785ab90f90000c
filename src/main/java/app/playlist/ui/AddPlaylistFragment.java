/*
 * Shows a dialog that adds or edits one playlist entry, either from a server address plus username
 * and password or from a plain URL. onCreateView loads the stored playlists and words and binds
 * the views. If editIndex was set before showing, it also fills the fields back in by parsing the
 * stored URL. The add button, or the keyboard action on the password field, runs addPlaylist,
 * which checks the input, builds a JSON payload, encodes it with keys made from the device key and
 * the current time, and sends it through ApiRequest with this fragment as listener. onResponse
 * stores the returned entry, saves the app info model, tells a ChangePlaylistActivity host, and
 * closes the dialog. The caller must set context, because toasts and the host check read that
 * field rather than requireContext.
 */
package app.playlist.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import callbacks.FragmentCallback;
import com.fenvozo.livestore.activities.ChangePlaylistActivity;
import com.fenvozo.livestore.activities.Ibo43DnsHelper;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.AppInfoModel.UrlModel;
import com.fenvozo.livestore.models.WordModels;
import com.platinumSZ.livestore.R;
import config.ApiConfig;
import helper.AppUtils;
import helper.PreferenceHelper;
import network.ApiRequest;
import helper.AppUtils;
import utils.Encryption;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Acts as its own click, editor-action and network listener, so every route into a save ends in
 * addPlaylist and onResponse, which share the state fields below.
 */
public class AddPlaylistFragment extends DialogFragment implements
		View.OnClickListener,
		TextView.OnEditorActionListener,
		ApiRequest.Listener {

	// ── Language ──────────────────────────────────────────────
	public WordModels words = new WordModels();

	// ── Deps ──────────────────────────────────────────────────
	public Context context;
	/**
	 * Created in onCreateView; it supplies the stored app info model, MAC address and app type,
	 * and receives the updated model after a successful save.
	 */
	public PreferenceHelper deviceInfo;
	public AppInfoModel appInfo;
	/**
	 * Replaced by the stored model's list when one exists, so onResponse adds to or edits that
	 * list before handing it back through setResult.
	 */
	public List<UrlModel> playlists = new ArrayList<>();

	// ── State ─────────────────────────────────────────────────
	public int    editIndex    = -1;
	public String playlistName = "";
	public String playlistType = "general";
	public String username     = "";
	public String password     = "";
	/**
	 * Id of the entry being edited, passed to addPlaylist by the add button; when adding a new
	 * entry it stays empty, so the request carries an empty playlist_id.
	 */
	public String playlistId   = "";
	public String playlistUrl  = "";

	/**
	 * Starts true, so a new playlist opens with the username and password fields shown even though
	 * the button for this mode is hidden.
	 */
	public boolean isXtreamMode = true;

	// ── Callback ──────────────────────────────────────────────
	public OnFinishedListener listener;

	// ── Views ─────────────────────────────────────────────────
	public TextView  playlistNameLabel;
	public Button    xcButton;
	public Button    m3uButton;
	public TextView  macAddressValue;
	public TextView  macAddressLabel;
	public TextView  listNameLabel;
	public TextView  urlLabel;
	public TextView  usernameLabel;
	public TextView  passwordLabel;
	public EditText  nameEdit;
	public EditText  urlEdit;
	public EditText  usernameEdit;
	public EditText  passwordEdit;
	public Button    addButton;
	public ImageButton backButton;
	public static final int DEFAULT_MODE = 0;

	// ── Get the selected entry of the spinner_dns dropdown ─────
	// Returns null when the layout has no visible spinner_dns.
	private final String getSelectedDns() {
		try {
			// The spinner is found by resource name at run time from the dialog's root view;
			// getIdentifier returns 0 when no such id exists, which skips the lookup.
			android.view.View root = usernameEdit.getRootView();
			int spinnerId = context.getResources().getIdentifier(
					"spinner_dns", "id", context.getPackageName());
			if (spinnerId != 0) {
				Spinner spinner = root.findViewById(spinnerId);
				if (spinner != null && spinner.getVisibility() == View.VISIBLE) {
					Object sel = spinner.getSelectedItem();
					// The cast assumes the spinner holds strings; any exception here is swallowed
					// and the method returns null.
					if (sel != null) return (String) sel;
				}
			}
		} catch (Exception ignored) {}
		return null;
	}

	// ── Lifecycle ─────────────────────────────────────────────

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE removes the dialog's title bar; a theme of 0 keeps the default dialog
		// theme.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public final View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_add_playlist, container, false);

		deviceInfo = new PreferenceHelper(requireContext());
		words      = AppUtils.getWordModels(requireContext());
		appInfo    = deviceInfo.getAppInfoModel();
		if (appInfo != null) playlists = appInfo.getResult();

		// ── Bind views ────────────────────────────────────────
		backButton        = view.findViewById(R.id.btn_back);
		playlistNameLabel = view.findViewById(R.id.txt_name);
		xcButton          = view.findViewById(R.id.txt_add_xc);
		m3uButton         = view.findViewById(R.id.txt_add_m3u);

		macAddressValue   = view.findViewById(R.id.txt_mac_address);
		macAddressLabel   = view.findViewById(R.id.str_mac_address);
		listNameLabel     = view.findViewById(R.id.str_list_name);
		urlLabel          = view.findViewById(R.id.str_url);
		usernameLabel     = view.findViewById(R.id.str_username);
		passwordLabel     = view.findViewById(R.id.str_password);

		nameEdit          = view.findViewById(R.id.et_name);
		urlEdit           = view.findViewById(R.id.et_url);
		usernameEdit      = view.findViewById(R.id.et_username);
		passwordEdit      = view.findViewById(R.id.et_password);
		addButton         = view.findViewById(R.id.btn_add);

		// ── Listeners ─────────────────────────────────────────
		backButton.setOnClickListener(this);
		xcButton.setOnClickListener(this);
		m3uButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		passwordEdit.setOnEditorActionListener(this);

		// ── Text ──────────────────────────────────────────────
		playlistNameLabel.setText(words.getAdd_playlist());
		xcButton.setText(words.getXtreme_codes());
		// The Xtream Codes button stays hidden
		xcButton.setVisibility(View.GONE);
		m3uButton.setText(words.getAdd_m3u());
		addButton.setText(words.getAdd_playlist());
		macAddressValue.setText(deviceInfo.getMacAddress());
		macAddressLabel.setText(words.getMac_address());
		listNameLabel.setText(words.getPlaylist_name());

		// ── Edit mode ─────────────────────────────────────────
		if (editIndex != -1) {
			// editIndex must be a valid position in playlists; the caller sets it before the view
			// is created, and -1 means add.
			String url = playlists.get(editIndex).getUrl();

			// The mode is detected by substring, so any URL containing both words anywhere is
			// split back into a base address and credentials.
			if (url.contains("username") && url.contains("password")) {
				isXtreamMode = true;

				String baseUrl = "";
				try {
					URL parsedUrl = new URL(url.replaceAll(" ", "").trim());
					baseUrl = parsedUrl.getProtocol() + "://" + parsedUrl.getAuthority();
				} catch (Exception ignored) {}
				urlEdit.setText(baseUrl);

				// Username and password are read from the first two query parameters
				String user = "";
				try {
					// Example: the query "username=a%40b&password=c&output=ts" is split at & and
					// then at =, so element 0 gives "a%40b", which decodes to "a@b"; a missing
					// part throws and user stays empty.
					user = Uri.decode(new URL(playlists.get(editIndex).getUrl().replaceAll(" ", "").trim())
							.getQuery().split("&")[0].split("=")[1]);
				} catch (Exception ignored) {}
				usernameEdit.setText(user);

				String pass = "";
				try {
					// Takes the value of the second query parameter, which matches the order
					// addPlaylist writes: username first, then password.
					pass = Uri.decode(new URL(playlists.get(editIndex).getUrl().replaceAll(" ", "").trim())
							.getQuery().split("&")[1].split("=")[1]);
				} catch (Exception ignored) {}
				passwordEdit.setText(pass);
			} else {
				isXtreamMode = false;
				urlEdit.setText(playlists.get(editIndex).getUrl());
			}

			nameEdit.setText(playlists.get(editIndex).getName());
			playlistId = playlists.get(editIndex).getId();

			addButton.setText("Connect");
			playlistNameLabel.setText(words.getStr_edit_playlist());
		}

		// Must run after the edit branch, because that branch may switch isXtreamMode to false.
		updateFieldVisibility();

		// ── Back key ──────────────────────────────────────────
		requireDialog().setOnKeyListener((v, keyCode, event) -> {
			// Consumes only the key-down of Back and closes the dialog; the key-up returns false.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dismiss();
				return true;
			}
			return false;
		});

		// ── DNS helper ────────────────────────────────────────
		Ibo43DnsHelper.setup(requireContext(), view);

		return view;
	}

	// ── Helpers ───────────────────────────────────────────────

	public final void updateFieldVisibility() {
		// Besides showing or hiding the credential fields, each branch changes the D-pad focus
		// order so hidden fields are skipped; in URL mode both name and URL move down straight to
		// the add button.
		if (isXtreamMode) {
			// XC mode: show credential fields
			urlLabel.setText("Pick the service you have a subscription with");
			usernameLabel.setText(words.getUsername());
			passwordLabel.setText(words.getPassword());
			usernameLabel.setVisibility(View.VISIBLE);
			passwordLabel.setVisibility(View.VISIBLE);
			usernameEdit.setVisibility(View.VISIBLE);
			passwordEdit.setVisibility(View.VISIBLE);
			nameEdit.setNextFocusDownId(R.id.et_username);
			urlEdit.setNextFocusDownId(R.id.et_password);
			addButton.setNextFocusUpId(R.id.et_username);
			usernameEdit.requestFocus();
		} else {
			// M3U mode: URL only
			urlLabel.setText(words.getEnter_m3u());
			usernameLabel.setVisibility(View.GONE);
			passwordLabel.setVisibility(View.GONE);
			usernameEdit.setVisibility(View.GONE);
			passwordEdit.setVisibility(View.GONE);
			nameEdit.setNextFocusDownId(R.id.btn_add);
			urlEdit.setNextFocusDownId(R.id.btn_add);
			addButton.setNextFocusUpId(R.id.et_name);
			// In URL mode the first focus goes to the m3u button instead of a text field.
			m3uButton.requestFocus();
		}
	}

	// ── Add playlist flow ─────────────────────────────────────

	public final void addPlaylist(String id) {
		// Resets the type and credentials on each call, so values from an earlier attempt in the
		// other mode don't reach the payload.
		playlistType = "general";
		username     = "";
		password     = "";

		// If the name field is empty, fill it from the DNS spinner (if present),
		// otherwise fall back to "Playlist N"
		if (nameEdit.getText().toString().isEmpty()) {
			String dns = getSelectedDns();
			if (dns == null || dns.isEmpty()) {
				// Example: with 3 stored playlists the fallback name is "Playlist4"; append adds
				// the number with no space.
				dns = new StringBuilder("Playlist").append(playlists.size() + 1).toString();
			}
			playlistName = dns;
			nameEdit.setText(dns);
		}
		playlistName = nameEdit.getText().toString();

		// An empty URL stops the save before any credential check, so the URL message always comes
		// first.
		if (urlEdit.getText().toString().isEmpty()) {
			Toast.makeText(context, words.getPut_m3u_link(), Toast.LENGTH_SHORT).show();
			return;
		}

		playlistUrl = urlEdit.getText().toString().trim();

		if (isXtreamMode) {
			playlistType = "general";
			// XC: read credentials and build the M3U URL
			if (usernameEdit.getText().toString().isEmpty()) {
				Toast.makeText(context, words.getPut_username(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (passwordEdit.getText().toString().isEmpty()) {
				Toast.makeText(context, words.getPut_password(), Toast.LENGTH_SHORT).show();
				return;
			}
			username    = usernameEdit.getText().toString().trim();
			password    = passwordEdit.getText().toString().trim();
			playlistUrl = (playlistUrl
					+ "/get.php?username=" + Uri.encode(username)
					+ "&password=" + Uri.encode(password)
					+ "&output=ts&type=m3u_plus").trim();
		}

		// ── Build and encode the request payload ──────────────
		String macAddress    = deviceInfo.getMacAddress().toLowerCase();

		// If a put fails, the exception is ignored and the payload is sent without that key.
		JSONObject obj = new JSONObject();
		try {
			obj.put("mac_address",   macAddress);
			obj.put("playlist_id",   id);
			obj.put("playlist_name", playlistName);
			obj.put("playlist_url",  playlistUrl);
			obj.put("playlist_type", playlistType);
			obj.put("app_type",      deviceInfo.getAppType());
			obj.put("version",       LTVApp.version);
		} catch (Exception ignored) {}

		byte[] jsonBytes     = obj.toString().getBytes(StandardCharsets.UTF_8);
		// Base64.DEFAULT breaks lines every 76 characters; trim removes only the newline at the
		// end, so the line breaks inside stay in xmlpart.
		String xmlpart       = new String(Base64.encode(jsonBytes, Base64.DEFAULT)).trim();
		// mathRandom is in 0..19 and sets how many random characters are inserted.
		int mathRandom       = new Random().nextInt(20);
		// The split point is in 0..length-1 and is then capped at 42; xmlpart is never empty,
		// because even "{}" encodes to some characters, so nextInt gets a positive bound.
		int length           = new Random().nextInt(xmlpart.length());
		if (length > 42) length = 42;
		String insertedValue = Encryption.randomString(mathRandom);
		// Example: split 5 and count 3 give the first five characters, three random ones, then the
		// rest, with the encodings of 5 and 3 added after it, so both numbers travel with the
		// payload.
		String processedXml  = xmlpart.substring(0, length)
				+ insertedValue + xmlpart.substring(length);
		processedXml = new StringBuilder(processedXml)
				.append(Encryption.encodeNumber(length))
				.append(Encryption.encodeNumber(mathRandom))
				.toString();

		// All time-based keys use this one timestamp, so they match each other.
		long currentTimeMillis = System.currentTimeMillis();
		// String concatenation runs left to right, so device key "k" and millis 10 give "k1020";
		// each encoded key has its line breaks removed before it is sent.
		String header8key      = Encryption.encodeKey(AppUtils.getDeviceKey(requireContext())
				+ currentTimeMillis + 2L * currentTimeMillis).replaceAll("[\\n\\r]", "");
		// Both body keys include the password, which is empty in URL mode, giving for example
		// "k___".
		String body2key        = Encryption.encodeKey(AppUtils.getDeviceKey(requireContext())
				+ "___" + password).replaceAll("[\\n\\r]", "");
		String body3key        = Encryption.encodeKey(AppUtils.getDeviceKey(requireContext())
				+ "___" + password + "__" + currentTimeMillis)
				.replaceAll("[\\n\\r]", "");
		String header7key      = Encryption.encodeKey(AppUtils.getDeviceKey(requireContext())
				+ currentTimeMillis).replaceAll("[\\n\\r]", "");
		String header1key      = Encryption.encodeKey(AppUtils.getDeviceKey(requireContext())).replaceAll("[\\n\\r]", "");
		String removedslash    = Encryption.encodeToken(AppUtils.getDeviceKey(requireContext())).replaceAll("[\\n\\r]", "");

		ApiRequest network = new ApiRequest(requireContext(), 1000);
		network.send(Encryption.encodePayload(processedXml),
				ApiConfig.endpoint,
				header8key, body2key, body3key, header7key, header1key, removedslash);
		network.listener = this;
	}

	// ══════════════════════════════════════════════════════════
	// INNER INTERFACE
	// ══════════════════════════════════════════════════════════

	public interface
	OnFinishedListener {
		void onFinished();
	}

	// ══════════════════════════════════════════════════════════
	// ApiRequest.Listener CALLBACKS
	// ══════════════════════════════════════════════════════════

	@Override
	public final void onResponse(JSONObject jsonObject, int responseCode) {
		if (jsonObject != null) {
			try {
				UrlModel playlist = new UrlModel();
				// getString throws when a field is missing, which sends control to the catch
				// below.
				playlist.setId(jsonObject.getString("id"));
				playlist.setName(jsonObject.getString("name").trim());
				playlist.setUrl(jsonObject.getString("url").trim());

				// An edit replaces the entry at its position; a new entry is added at the end.
				if (editIndex != -1) playlists.set(editIndex, playlist);
				else                 playlists.add(playlist);

				// The updated model is written both to the preference store and to AppUtils.
				appInfo.setResult(playlists);
				deviceInfo.setAppInfoModel(appInfo);
				AppUtils.setAppInfoModel(appInfo);

				if (context instanceof ChangePlaylistActivity) {
					// Example: a new entry added to 3 existing playlists is at position 3, which
					// is playlists.size() - 1.
					int idx = (editIndex < 0)
							? playlists.size() - 1 : editIndex;
					((ChangePlaylistActivity) context)
							.onPlaylistSaved(playlists.get(idx));
				}

				dismiss();

			} catch (Exception e) {
				// A reply without the playlist's fields is a failed save, shown like no reply.
				onResponse(null, responseCode);
			}
		} else {
			// Only one dialog tagged no_connection is created; if one already exists, no second
			// one is made.
			FragmentManager supportFragmentManager = getParentFragmentManager();
			androidx.fragment.app.FragmentTransaction ft = supportFragmentManager.beginTransaction();
			Fragment prev = supportFragmentManager
					.findFragmentByTag("no_connection");
			if (prev != null) {
				ft.remove(prev);
			} else {
				NoConnectionDialog dialog = NoConnectionDialog.newInstance(
						requireContext(), words.getCheck_internet());
				dialog.listener = new FragmentCallback(this, 12);
				dialog.show(supportFragmentManager, "no_connection");
			}
		}
	}

	// ══════════════════════════════════════════════════════════
	// View.OnClickListener
	// ══════════════════════════════════════════════════════════

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				dismiss();
				break;

			case R.id.txt_add_xc:
				isXtreamMode = true;
				updateFieldVisibility();
				break;

			case R.id.txt_add_m3u:
				isXtreamMode = false;
				updateFieldVisibility();
				break;

			case R.id.btn_add:
				// playlistId is empty unless the dialog was opened for editing.
				addPlaylist(playlistId);
				break;

			default:
				break;
		}
	}

	// ══════════════════════════════════════════════════════════
	// OnEditorActionListener
	// ══════════════════════════════════════════════════════════

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A null event, as sent for a soft-keyboard action, or a key-down submits; key-up events
		// are ignored, so one press doesn't submit twice.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		onClick(addButton);
		return true;
	}
}
