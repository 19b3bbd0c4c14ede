/*
 * Serves two media calls for a Media owner, chosen by the operation code: code 0 opens the system
 * document picker, and any other code saves an image into the shared image collection. The picker
 * path builds an ACTION_OPEN_DOCUMENT intent from the arguments and, on Android 13 and later,
 * works out which media read permissions the listed types need. It then either launches the picker
 * on the UI thread or goes through MediaPermissionCallback first, and DocumentPickerCallback
 * receives the result. The save path reads the image from a contents path or Base64 text, checks
 * its format, writes it through MediaStore as each Android version allows, broadcasts a media scan
 * and replies on callId.
 */
package jp.co.gallarix.hybridapp.appbase.api.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Vector;

import jp.co.gallarix.hybridapp.appbase.ContentsManager;
import jp.co.gallarix.hybridapp.appbase.FileUtilities;
import jp.co.gallarix.hybridapp.appbase.ImageFormat;
import jp.co.gallarix.hybridapp.appbase.JSONUtilities;
import jp.co.gallarix.hybridapp.appbase.api.ActivityLaunchTask;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaMethod implements ApiExecutor.ObjectArgsMethod {
	/**
	 * Only this code is tested explicitly; every other code takes the save branch.
	 */
	private static final int METHOD_OPEN = 0;

	public final int operation;
	@NonNull public final Media owner;

	public MediaMethod(@NonNull final Media owner, final int operation) {
		this.operation = operation;
		this.owner = owner;
	}

	@Override
	public void invoke(@NonNull String callId, @NonNull final JSONObject args) {
		switch (operation) {
			case METHOD_OPEN: {
				String[] mimeTypeArray = null;
				final String mimeType;
				final boolean multipleChoice;
				final boolean requestAsFile;
				final boolean requestAsData;
				try {
					final JSONArray mimeTypes = args.optJSONArray("mimeType");
					if (null != mimeTypes) {
						if (JSONUtilities.isStringArray(mimeTypes)) {
							final ArrayList<String> mimes = new ArrayList<>();
							final int COUNT = mimeTypes.length();
							for (int i = 0; i < COUNT; ++i) {
								final String mime = mimeTypes.optString(i);
								if (null != mime) {
									mimes.add(mime);
								}
							}
							mimeType = "*/*";
							mimeTypeArray = new String[mimes.size()];
							mimes.toArray(mimeTypeArray);
						}
						else {
							owner.sendErrorCode(callId, 1);
							return;
						}
					}
					else {
						mimeType = JSONUtilities.optString(args, "mimeType", "*/*").get();
					}
					multipleChoice = JSONUtilities.optBoolean(args, "multipleChoice", false).get();
					requestAsFile = JSONUtilities.optBoolean(args, "requestAsFile", false).get();
					requestAsData = JSONUtilities.optBoolean(args, "requestAsData", false).get();
				} catch (final JSONException | NoSuchElementException e) {
					owner.sendErrorCode(callId, 1);
					break;
				}

				final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.setType(mimeType);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multipleChoice);
				if (null != mimeTypeArray) {
					intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeArray);
				}

				final DocumentPickerCallback callback = new DocumentPickerCallback(owner, callId,
						requestAsFile, requestAsData);
				// PERMISSIONS stays null below Android 13, or when mimeType was a single string,
				// and then the picker launches with no permission check. Otherwise each array
				// entry matching Media's image or video pattern adds the matching read permission.
				String[] PERMISSIONS = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					if (null != mimeTypeArray) {
						boolean requestImagePermission = false;
						boolean requestVideoPermission = false;
						for (String pattern : mimeTypeArray) {
							requestImagePermission |= Media.IMAGE_TYPE_PATTERN.matcher(pattern).matches();
							requestVideoPermission |= Media.VIDEO_TYPE_PATTERN.matcher(pattern).matches();
						}

						final Vector<String> permissionList = new Vector<>();
						if (requestImagePermission) {
							permissionList.add("android.permission.READ_MEDIA_IMAGES");
						}
						if (requestVideoPermission) {
							permissionList.add("android.permission.READ_MEDIA_VIDEO");
						}

						if (!permissionList.isEmpty()) {
							PERMISSIONS = new String[permissionList.size()];
							permissionList.toArray(PERMISSIONS);
						}
					}
				}

				// If hasPermissions fails for the list, hasAnyPermission decides between error 2
				// and asking for the permissions. MediaPermissionCallback keeps the intent and
				// picker callback so it can carry on after the answer. With no list, or all
				// granted, the picker opens directly.
				if (null != PERMISSIONS && !owner.hasPermissions(PERMISSIONS)) {
					if (owner.hasAnyPermission(PERMISSIONS)) {
						owner.sendErrorCode(callId, 2);
					}
					else {
						final MediaPermissionCallback permissionCallback =
								new MediaPermissionCallback(owner, PERMISSIONS, intent, callback, callId);
						owner.requestPermissions(PERMISSIONS,
								permissionCallback);
					}
				}
				else {
					final ActivityLaunchTask task = new ActivityLaunchTask(owner, intent, callback, 1);
					((Activity)owner.context).runOnUiThread(task);
				}
				break;
			}

			default: {
				// At least one of path or data is required, otherwise error 1; when both are
				// given, path is used and data is ignored.
				final String contentsPath;
				final String dataText;
				try {
					contentsPath = JSONUtilities.optString(args, "path", null).orNull();
					dataText = JSONUtilities.optString(args, "data", null).orNull();
					if (null == contentsPath && null == dataText) {
						owner.sendErrorCode(callId, 1);
						break;
					}
				} catch (final JSONException | NoSuchElementException e) {
					owner.sendErrorCode(callId, 1);
					break;
				}

				final Context context = owner.context;

				ImageFormat format = ImageFormat.UNKNOWN;
				File file = null;
				byte[] data = null;
				if (null != contentsPath) {
					// A path that ContentsManager cannot resolve answers error 1. A file that
					// cannot be opened answers 1002, while other read errors leave the format
					// UNKNOWN and end as 1001.
					file = ContentsManager.getInstance().toFile(context, contentsPath, null);
					if (null != file) {
						try (InputStream stream = new FileInputStream(file);) {
							format = ImageFormat.detect(stream);
						} catch (final FileNotFoundException e) {
							owner.sendErrorCode(callId, 1002);
							return;
						} catch (final IOException e) {
							format = ImageFormat.UNKNOWN;
						}
					}
					else {
						owner.sendErrorCode(callId, 1);
						break;
					}
				}
				else {
					try {
						// Malformed Base64 throws IllegalArgumentException, which answers error 1.
						data = Base64.decode(dataText, Base64.DEFAULT);

						try (ByteArrayInputStream stream = new ByteArrayInputStream(data);) {
							format = ImageFormat.detect(stream);
						} catch (final IOException e) {
							format = ImageFormat.UNKNOWN;
						}
					} catch (final IllegalArgumentException e) {
						owner.sendErrorCode(callId, 1);
						break;
					}
				}

				if (ImageFormat.UNKNOWN == format) {
					owner.sendErrorCode(callId, 1001);
					break;
				}

				final ContentResolver resolver = context.getContentResolver();
				final ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.MIME_TYPE, format.mimeType);
				final Uri savedUri;

				// Before Android 10 a real file is created in DCIM, or Pictures if DCIM is
				// unavailable, filled from the source and then registered by its absolute path in
				// the DATA column. A failed copy or any IOException answers 1003.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					File targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					if (null == targetDir) {
						targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						if (null == targetDir) {
							owner.sendErrorCode(callId, 1003);
							break;
						}
					}

					try {
						// This produces a name like "image_<random digits>.jpeg", after the format,
						// inside the target directory.
						final File disk = File.createTempFile("image_", "." + format.name().toLowerCase(), targetDir);
						if (null != file) {
							if (null == FileUtilities.copy(file, disk,
									false, true)) {
								owner.sendErrorCode(callId, 1003);
								break;
							}
						}
						else {
							try (FileOutputStream output = new FileOutputStream(disk);) {
								output.write(data);
								output.flush();
							}
						}

						values.put(MediaStore.Images.Media.DATA, disk.getAbsolutePath());
						savedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} catch (final IOException e) {
						owner.sendErrorCode(callId, 1003);
						break;
					}
				}
				else {
					// From Android 10 the entry is inserted as pending, filled through its file
					// descriptor, and deleted on any failure so no pending entry is left behind.
					// It is made visible only after the descriptor's try block closes.
					values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
					values.put(MediaStore.Images.Media.IS_PENDING, 1);
					savedUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
					if (null != savedUri) {
						final CancellationSignal signal = new CancellationSignal();
						try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(savedUri, "w", signal);) {
							final FileDescriptor fd;
							if (null != pfd) {
								fd = pfd.getFileDescriptor();
							}
							else {
								fd = null;
							}

							if (null != fd) {
								try (FileOutputStream output = new FileOutputStream(fd);) {
									try (InputStream input = null != file ? new FileInputStream(file) : new ByteArrayInputStream(data);) {
										final byte[] buffer = new byte[4096];
										// Copies in 4096-byte chunks until read returns -1 at end
										// of stream.
										while (true) {
											final int len = input.read(buffer);
											if (0 > len) {
												break;
											}
											output.write(buffer, 0, len);
										}

										output.flush();
									}
								}
							}
							else {
								resolver.delete(savedUri, null, null);
								owner.sendErrorCode(callId, 1003);
								break;
							}
						} catch (final IOException e) {
							resolver.delete(savedUri, null, null);
							owner.sendErrorCode(callId, 1003);
							break;
						}

						// Publish the entry once the descriptor is closed
						values.clear();
						values.put(MediaStore.Images.Media.IS_PENDING, 0);
						resolver.update(savedUri, values, null, null);
					}
				}

				// A null URI from either insert answers 1001, the same code as an unknown format.
				if (null == savedUri) {
					owner.sendErrorCode(callId, 1001);
					break;
				}

				// The scan request is broadcast for the new URI, then success is reported with no
				// payload.
				final Intent sendIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				sendIntent.setData(savedUri);
				context.sendBroadcast(sendIntent);
				owner.dispatchEvent(callId);
			}
		}
	}
}
