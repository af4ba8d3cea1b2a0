/*
 * Shows the signed-in driver's stored profile, lets them switch into edit mode, change the
 * picture, and send the edited values to the server. Fields start from preferenceHelper. The first
 * toolbar tap enables editing; the next tap validates, re-verifies a changed phone number by SMS
 * code when that feature is on, asks for the current password on manual logins, and then uploads a
 * multipart update. The picture flow runs from the permission check through a camera or gallery
 * choice, the crop screen and compression, with picUri and imagePath carrying state between those
 * results. The country list loaded at start sets the phone length bounds used by validation.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.components.OtpDialog;
import com.jalnoria.eber.driver.components.PasswordDialog;
import com.jalnoria.eber.driver.components.ImageSourceDialog;
import com.jalnoria.eber.driver.components.TwoButtonDialog;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jalnoria.eber.driver.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.ImageCompressTask;
import com.jalnoria.eber.driver.utils.ImageFileManager;
import com.jalnoria.eber.driver.utils.ImageLoader;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.cordova.ubuntudrive.R;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the click listener for the picture, the change-password button, the country code
 * view and the toolbar icon, and in onResume as the connectivity and loading listener, so
 * BaseActivity callbacks land in the overrides below.
 */
public class ProfileActivity extends BaseActivity {

    private ImageView profileImage;
    private MyFontEdittextView firstNameField;
    private MyFontEdittextView lastNameField;
    private MyFontEdittextView zipCodeField;
    private MyFontEdittextView phoneField;
    private MyFontEdittextView emailField;
    private MyFontEdittextView irCodeField;
    private LinearLayout newPasswordLayout;
    private LinearLayout genderSelectLayout;
    private LinearLayout genderLayout;
    private MyFontEdittextView bioField;
    private MyFontEdittextView addressField;
    private MyFontEdittextView newPasswordField;
    private MyFontTextViewMedium countryCodeView;
    private TextInputLayout passwordLayout;

    private Button changePasswordButton;
    /**
     * False while fields are read-only; the toolbar icon's meaning depends on it: the first tap
     * enters edit mode, the second tap saves.
     */
    private boolean editMode;
    /**
     * Empty means updateProfile sends no picture part. After a crop it holds the cropped file's
     * path, and then the compressed file's path once compression reports back.
     */
    private String imagePath = "";
    /**
     * Uri of the image being cropped: either the camera's output target or the gallery's result.
     * It is saved across activity recreation so the camera result can still be cropped.
     */
    private Uri picUri;
    private ArrayList<Country> countries;
    /**
     * Starts unbounded, and phoneMinLength starts at 0, so until loadCountries finds the user's
     * country, validation only rejects an empty number.
     */
    private int phoneMaxLength = Integer.MAX_VALUE;
    private int phoneMinLength;
    private Dialog imageSourceDialog, passwordDialog;
    private ImageFileManager imageFileManager;
    private TwoButtonDialog permissionDialog;
    private OtpDialog otpDialog;
    /**
     * SMS code returned by the verification request, compared locally with what the user types
     * into the OTP dialog.
     */
    private String otpCode;
    /**
     * verifiedPhone holds the country code plus number that last passed OTP, so saving again with
     * the same number skips a new code. currentPassword is what the password dialog collected and
     * is sent as old_password.
     */
    private String verifiedPhone,currentPassword;

    /**
     * Gallery result path: a null intent, as on cancel, is ignored; otherwise the chosen Uri is
     * kept in picUri and sent straight to the crop screen.
     */
    private void handleImageIntent(Intent data) {
        if (data != null) {
            picUri = data.getData();
            startCrop(picUri);
        }
    }

    private void showCameraPermissionDialog() {
        // Returns early so that repeated denials do not stack several rationale dialogs on top of
        // each other.
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        permissionDialog = new TwoButtonDialog(this,
                getResources().getString(R.string.msg_reason_for_camera_permission),
                getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {
            @Override
            public void onClickLeftButton() {
                dismissPermissionDialog();
            }

            @Override
            public void onClickRightButton() {
                // Asks again for both permissions under request code 3, so the answer comes back
                // through onRequestPermissionsResult and handlePermissionResult.
                ActivityCompat.requestPermissions(
                        ProfileActivity.this,
                        new String[]{
                                android.Manifest.permission.CAMERA,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        3);
                dismissPermissionDialog();
            }
        };
        permissionDialog.show();
    }

    /**
     * Only the SMS field is checked, against otpCode from sendVerificationCode. A match records
     * the verified number and moves on to the password step.
     */
    private void showOtpDialog() {
        if (otpDialog != null && otpDialog.isShowing()) return;

        otpDialog = new OtpDialog(this, false, true) {
            @Override
            public void onClickLeftButton() {
                dismiss();
                hideKeyboard();
            }

            @Override
            public void onClickRightButton(EditText etEmailOtp, EditText etSmsOtp) {
                if (otpCode.equals(etSmsOtp.getText().toString())) {
                    dismiss();
                    showPasswordDialog();
                    // Stored so that if the password step is abandoned, the next save with the
                    // same number goes straight to showPasswordDialog without sending a new code.
                    verifiedPhone = countryCodeView.getText().toString() + phoneField.getText().toString();
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_otp_wrong), ProfileActivity.this);
                    // Clearing it means the next save attempt with this number requests a fresh
                    // code.
                    verifiedPhone = "";
                }

            }
        };
        otpDialog.show();
    }

    /**
     * Shown when a permission was denied without a rationale being offered. The left button closes
     * every activity in the task. The right button opens the intent from getIntentForPermission
     * with the given request code; on return, onActivityResult case 3 runs the permission check
     * again.
     */
    private void showPermissionSettingsDialog(final int request) {
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        permissionDialog = new TwoButtonDialog(this,
                getResources().getString(R.string.msg_permission_notification),
                getResources().getString(R.string.text_exit_caps),
                getResources().getString(R.string.text_settings)) {
            @Override
            public void onClickLeftButton() {
                dismissPermissionDialog();
                finishAffinity();
            }

            @Override
            public void onClickRightButton() {
                dismissPermissionDialog();
                startActivityForResult(getIntentForPermission(), request);
            }
        };
        permissionDialog.show();
    }

    /**
     * For "manual" logins, the update waits for the current password, which is sent as
     * old_password. Any other login type calls updateProfile at once and sends an empty
     * old_password.
     */
    private void showPasswordDialog() {
        if (TextUtils.equals("manual", preferenceHelper.getLoginBy())) {
            passwordDialog = new PasswordDialog(this,
                    getResources().getString(R.string.text_verify_account),
                    getResources().getString(R.string.text_yes),
                    getResources().getString(R.string.text_no),
                    getResources().getString(R.string.text_pass_current_hint), false) {
                @Override
                public void onClickLeftButton() {
                    dismiss();
                }

                @Override
                public void onClickRightButton() {
                    dismiss();

                }

                @Override
                public void onPasswordEntered(EditText etPassword) {
                    currentPassword = etPassword.getText().toString();
                    // An empty entry keeps the dialog open with a toast. A non-empty one closes it
                    // and starts the upload.
                    if (!currentPassword.isEmpty()) {
                        passwordDialog.dismiss();
                        updateProfile();
                    } else {
                        AppUtils.showToast(
                                getString(R.string.msg_enter_password), ProfileActivity.this);
                    }
                }
            };
            passwordDialog.show();
        } else {
            updateProfile();
        }
    }

    /**
     * Replaces every existing filter on the phone field with a single LengthFilter, so input
     * longer than length is cut off while typing.
     */
    private void setPhoneMaxLength(int length) {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(length);
        phoneField.setFilters(fArray);
    }

    /**
     * Email is always disabled, whatever isEnable is. The IR code becomes editable only when
     * enabling and only while no IR code is stored; disabling leaves it in its current state.
     */
    private void setFieldsEditable(boolean isEnable) {
        firstNameField.setEnabled(isEnable);
        lastNameField.setEnabled(isEnable);
        bioField.setEnabled(isEnable);
        addressField.setEnabled(isEnable);
        phoneField.setEnabled(isEnable);
        countryCodeView.setEnabled(isEnable);
        zipCodeField.setEnabled(isEnable);
        profileImage.setClickable(isEnable);

        firstNameField.setFocusableInTouchMode(isEnable);
        lastNameField.setFocusableInTouchMode(isEnable);
        bioField.setFocusableInTouchMode(isEnable);
        addressField.setFocusableInTouchMode(isEnable);
        phoneField.setFocusableInTouchMode(isEnable);
        zipCodeField.setFocusableInTouchMode(isEnable);
        if (isEnable) {
            if (TextUtils.isEmpty(preferenceHelper.getIrCode())) {
                irCodeField.setEnabled(isEnable);
            } else {
                irCodeField.setEnabled(false);
            }
        }
        emailField.setEnabled(false);
        emailField.setFocusableInTouchMode(false);
        changePasswordButton.setEnabled(isEnable);
        passwordLayout.setEnabled(isEnable);
    }

    /**
     * Copies the cached profile values into the views. The stored picture is loaded at 200x200,
     * with the ellipse drawable as placeholder.
     */
    private void populateFields() {
        firstNameField.setText(preferenceHelper.getFirstName());
        lastNameField.setText(preferenceHelper.getLastName());
        addressField.setText(preferenceHelper.getAddress());
        bioField.setText(preferenceHelper.getBio());
        emailField.setText(preferenceHelper.getEmail());
        phoneField.setText(preferenceHelper.getPhone());
        bioField.setText(preferenceHelper.getBio());
        countryCodeView.setText(preferenceHelper.getCountryPhoneCode());
        zipCodeField.setText(preferenceHelper.getZipCode());
        irCodeField.setText(preferenceHelper.getIrCode());

        ImageLoader.with(this).load(preferenceHelper.getProfilePicture()).dontAnimate().
                placeholder(R.drawable.ellipse).override(200, 200).
                into(profileImage);
    }

    /**
     * Previews the cropped local image, falling back to the ellipse drawable if it cannot be
     * loaded.
     */
    private void loadProfileImage(Uri source) {
        ImageLoader.with(this).load(source).error(R.drawable.ellipse).into(profileImage);
    }

    /**
     * Creates an empty image file for the camera app to write into. From Nougat on, it passes a
     * FileProvider content Uri whose authority is the package name and grants the camera app read
     * and write access. Earlier versions get a plain file Uri. The result returns under request
     * code 5.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (AppUtils.isNougatOrAbove()) {
            picUri = FileProvider.getUriForFile(this, getApplicationContext()
                    .getPackageName(), imageFileManager.createImageFile());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(imageFileManager.createImageFile().getAbsoluteFile());
        }
        AppLogger.log("URI", picUri.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(intent, 5);
    }


    /**
     * Sends every editable field as a text part, plus the provider id and session token. When
     * imagePath is set, the file goes as the "pictureData" part. On a successful response that
     * saveProviderData accepts, the activity closes.
     */
    private void updateProfile() {
        HashMap<String, RequestBody> map = new HashMap<>();
        hideKeyboard();
        AppUtils.showCustomProgressDialog(this,
                getResources().getString(R.string.msg_waiting_for_update_profile), false, null);
        // Only manual logins carry the password typed in the dialog; all others send an empty
        // string.
        map.put("old_password", ApiClient.makeTextRequestBody(TextUtils.equals("manual", preferenceHelper.getLoginBy())?currentPassword:""));
        map.put("first_name", ApiClient.makeTextRequestBody(firstNameField.getText().toString()));
        map.put("last_name", ApiClient.makeTextRequestBody(lastNameField.getText().toString()));
        // Empty unless the user opened the new-password field, because cancelling that field
        // clears its text.
        map.put("new_password", ApiClient.makeTextRequestBody(newPasswordField.getText().toString()));
        map.put("phone", ApiClient.makeTextRequestBody(phoneField.getText().toString()));
        map.put("bio", ApiClient.makeTextRequestBody(bioField.getText().toString()));
        map.put("provider_id", ApiClient.makeTextRequestBody(preferenceHelper.getProviderId()));
        map.put("address", ApiClient.makeTextRequestBody(addressField.getText().toString()));
        map.put("zipcode", ApiClient.makeTextRequestBody(zipCodeField.getText().toString()));
        map.put("IR_code", ApiClient.makeTextRequestBody(irCodeField.getText().toString()));
        map.put("country_phone_code",
                ApiClient.makeTextRequestBody(countryCodeView.getText().toString()));
        map.put("token", ApiClient.makeTextRequestBody(preferenceHelper.getSessionToken()));
        Call<ProviderDataResponse> call;
        // A non-empty imagePath can be the uncompressed crop path if compression has not reported
        // back yet.
        if (!TextUtils.isEmpty(imagePath)) {
            MultipartBody.Part filePart =
                    ApiClient.makeMultipartRequestBody(this, imagePath, "pictureData");
            call = ApiClient.getClient().create(ApiService.class).updateProviderProfile(filePart, map);
        } else {
            call = ApiClient.getClient().create(ApiService.class).updateProviderProfile(null, map);
        }
        call.enqueue(new Callback<ProviderDataResponse>() {
            @Override
            public void onResponse(Call<ProviderDataResponse> call, Response<ProviderDataResponse> response) {

                if (parseContent.isSuccessful(response)) {
                    boolean isSuccess = parseContent.saveProviderData(response.body(), false);
                    AppUtils.removeCustomProgressDialog();
                    // When saveProviderData returns false, the screen stays open in edit mode with
                    // the entered values intact.
                    if (isSuccess) {
                        navigateBack();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProviderDataResponse> call, Throwable t) {
                AppUtils.removeCustomProgressDialog();
                AppLogger.handleThrowable(ProfileActivity.class.getSimpleName(), t);
            }
        });

    }

    /**
     * Used for non-manual logins, where no password is involved, so the new-password row is
     * removed from the layout.
     */
    private void hidePasswordSection() {
        emailField.setEnabled(false);
        newPasswordLayout.setVisibility(View.GONE);
    }

    /**
     * Asks the server to send a code to the typed number, with type 0. On success, the SMS code
     * from the response is kept in otpCode and the OTP dialog opens. An unsuccessful body shows
     * the toast for its error code.
     */
    private void sendVerificationCode() {
        AppUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("phone", phoneField.getText());
            jsonObject.accumulate("country_phone_code",
                    countryCodeView.getText().toString());
            jsonObject.accumulate("type", 0);
            ApiClient.getClient().create(ApiService.class).verification(
                    ApiClient.makeJsonRequestBody(jsonObject)).enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    if (parseContent.isSuccessful(response)) {
                        boolean isSuccess = response.body().isSuccess();
                        AppUtils.removeCustomProgressDialog();
                        if (isSuccess) {
                            otpCode = response.body().getOtpForSMS();
                            showOtpDialog();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), ProfileActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    AppUtils.removeCustomProgressDialog();
                    AppLogger.handleThrowable(ProfileActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("RegisterActivity", e);
        }
    }

    /**
     * Opens the CropImage screen with guidelines shown; its result arrives in onActivityResult
     * under case 203.
     */
    private void startCrop(Uri imageUri) {
        CropImage.ActivityBuilder builder = CropImage.activity(imageUri);
        builder.setGuidelines(CropImageView.Guidelines.ON);
        builder.start(this);
    }

    /**
     * Lets any app that returns content pick an image of any type; the result comes back under
     * request code 4.
     */
    private void openGallery() {
        Intent intentGallery = new Intent();
        intentGallery.setType("image/*");
        intentGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentGallery, 4);
    }

    /**
     * Nulls the reference after dismissing so that the guards in the show methods let the next
     * dialog be built.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Index 0 is CAMERA and index 1 is READ_EXTERNAL_STORAGE, matching the order they were
     * requested in. If both are granted, requestImagePermissions now passes its check and shows
     * the source dialog. A denial with a rationale available shows the explanation dialog; without
     * one, the settings dialog. For example, camera granted and storage denied falls to the third
     * branch.
     */
    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            requestImagePermissions();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showPermissionSettingsDialog(3);
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showPermissionSettingsDialog(3);
            }
        }
    }

    /**
     * Fetches all countries and finds the one whose phone code equals the stored code. Its length
     * limits bound validation and the input filter. For example, a country with a maximum of 10
     * and a minimum of 9 makes 9 or 10 digits valid and stops typing after 10.
     */
    private void loadCountries() {
        AppUtils.showCustomProgressDialog(this, "", false, null);
        ApiClient.getClient().create(ApiService.class).getCountries().enqueue(
                new Callback<CountriesResponse>() {
                    @Override
                    public void onResponse(Call<CountriesResponse> call, Response<CountriesResponse> response) {

                        if (parseContent.isSuccessful(response)) {
                            AppUtils.removeCustomProgressDialog();
                            // Appends to the list created in onCreate; the list is never cleared.
                            countries.addAll(response.body().getCountry());
                            for (Country country : countries) {
                                if (TextUtils.equals(country.getCountryphonecode(),
                                        preferenceHelper.getCountryPhoneCode())) {
                                    phoneMaxLength = country.getPhoneNumberLength();
                                    phoneMinLength = country.getPhoneNumberMinLength();
                                    setPhoneMaxLength(phoneMaxLength);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CountriesResponse> call, Throwable t) {
                        AppUtils.removeCustomProgressDialog();
                        AppLogger.handleThrowable(ProfileActivity.class.getSimpleName(), t);
                    }
                });
    }

    /**
     * On success, the cropped Uri is resolved to a file path and compressed in the background.
     * When compression reports back, the preview shows the crop and imagePath switches to the
     * compressed file. On a crop error, the error's message is shown as a toast.
     */
    private void handleCropResult(int resultCode, Intent data) {
        final CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            imagePath = imageFileManager.getRealPathFromUri(result.getUri());
            ImageCompressTask imageCompressTask = new ImageCompressTask(this);
            imageCompressTask.setImageCompressionListener(new ImageCompressTask.ImageCompressionListener() {
                @Override
                public void onImageCompression(String compressFilePath) {
                    loadProfileImage(result.getUri());
                    imagePath = compressFilePath;
                }
            });
            imageCompressTask.execute(imagePath);
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Exception error = result.getError();
            AppUtils.showToast(error.getMessage(), this);
        }
    }

    /**
     * The camera wrote its photo to picUri, so the crop starts from that Uri rather than from the
     * returned intent.
     */
    private void retryCrop() {
        startCrop(picUri);
    }

    /**
     * Goes through onBackPressed so the slide-out animation is applied here too.
     */
    @Override
    public void navigateBack() {
        onBackPressed();
    }


    /**
     * Requests both permissions together if either one is missing; the answer returns to
     * onRequestPermissionsResult. Only when both are held does it show the camera-or-gallery
     * chooser.
     */
    protected void requestImagePermissions() {
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA) || PackageManager.PERMISSION_GRANTED
                != ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    3);
        } else {
            //custom dialog
            imageSourceDialog = new ImageSourceDialog(this) {
                @Override
                public void onClickCamera() {
                    // Each choice closes the chooser first and then hands off to an activity whose
                    // result comes back in onActivityResult.
                    imageSourceDialog.dismiss();
                    launchCamera();
                }

                @Override
                public void onClickGallery() {
                    imageSourceDialog.dismiss();
                    openGallery();
                }
            };
            imageSourceDialog.show();
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onDialogCancel() {
        closeDialog();
    }

    @Override
    public void onNetworkChanged(boolean isConnect) {
        if (isConnect) {
            closeNetworkDialog();
        } else {
            openNetworkDialog();
        }
    }

    @Override
    public void onErrorRetry() {
        retryLastRequest();
    }

    @Override
    protected void onActivityResult(
            int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // image picked from the gallery
            case 4:
                handleImageIntent(data);
                break;
            // photo taken with the camera
            case 5:
                // The camera returns no image data here; the picture is already at picUri, so only
                // the result code is checked.
                if (resultCode == RESULT_OK) {
                    retryCrop();
                }
                break;
            // result of the crop screen
            case 203:
                handleCropResult(resultCode, data);
                break;
            // back from the permission settings screen
            case 3:
                requestImagePermissions();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivProfileImage:
                requestImagePermissions();
                break;
            case R.id.btnChangePassword:
                // The button toggles the new-password field. Cancelling clears the field so that
                // an empty new_password is sent, and the button label is swapped to match the
                // state.
                if (newPasswordField.isEnabled()) {
                    newPasswordField.setEnabled(false);
                    changePasswordButton.setText(getResources().getString(R.string.text_change));
                    newPasswordField.getText().clear();
                } else {
                    newPasswordField.setEnabled(true);
                    changePasswordButton.setText(getResources().getString(R.string.text_cancel));
                    newPasswordField.requestFocus();
                }
                break;
            case R.id.ivToolbarIcon:
                if (editMode) {
                    if (validateInputs()) {
                        // Verification is needed only when the feature is on and either the number
                        // or the country code differs from the stored one. Example: stored "+1"
                        // and "5550100", typed "+1" and "5550101", with verifiedPhone already
                        // "+15550101", skips sending and asks for the password.
                        if (preferenceHelper.isPhoneVerificationOn() && (!TextUtils.equals(phoneField.getText().toString(),
                                preferenceHelper.getPhone()) || !TextUtils.equals(countryCodeView.getText().toString(),
                                preferenceHelper.getCountryPhoneCode()))) {
                            if (!TextUtils.equals(verifiedPhone,
                                    countryCodeView.getText().toString() + phoneField.getText().toString()) ) {
                                sendVerificationCode();
                            } else {
                                showPasswordDialog();
                            }
                        } else {
                            showPasswordDialog();
                        }
                    }
                } else {
                    // Entering edit mode also swaps the toolbar icon to the done icon, which makes
                    // the next tap save.
                    setFieldsEditable(true);
                    editMode = true;
                    setToolbarRightSideIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must all be bound before populateFields and setFieldsEditable(false) run, and
        // phoneField must exist before loadCountries applies its length filter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initToolBar();
        setTitleOnToolbar(getResources().getString(R.string.text_profile));
        setToolbarRightSideIcon(AppCompatResources.getDrawable(this, R.drawable.ic_mode_edit_black_24dp), this);
        imageFileManager = new ImageFileManager(this);
        editMode = false;
        emailField = findViewById(R.id.etProfileEmail);
        irCodeField = findViewById(R.id.etIrCode);
        LinearLayout irCodeLayout = findViewById(R.id.llIrCode);
        firstNameField = findViewById(R.id.etProfileFirstName);
        lastNameField = findViewById(R.id.etProfileLastName);

        addressField = findViewById(R.id.etProfileAddress);
        zipCodeField = findViewById(R.id.etProfileZipCode);
        phoneField = findViewById(R.id.etProfileContactNumber);
        bioField = findViewById(R.id.etProfileBio);
        newPasswordField = findViewById(R.id.etNewPassword);
        countryCodeView = findViewById(R.id.tvProfileCountryCode);
        countryCodeView.setOnClickListener(this);
        profileImage = findViewById(R.id.ivProfileImage);
        newPasswordLayout = findViewById(R.id.llNewPassword);
        MyFontEdittextView genderField = findViewById(R.id.etGender);
        genderSelectLayout = findViewById(R.id.llSelectGender);
        genderLayout = findViewById(R.id.llGender);
        passwordLayout = findViewById(R.id.tilPassword);
        countries = new ArrayList<>();
        profileImage.setOnClickListener(this);
        changePasswordButton = findViewById(R.id.btnChangePassword);
        changePasswordButton.setOnClickListener(this);
        populateFields();
        setFieldsEditable(false);
        loadCountries();
        // Any login type other than "manual" has no password to change, so the section is hidden
        // from the start.
        if (!TextUtils.equals("manual", preferenceHelper.getLoginBy())) {
            hidePasswordSection();
        }
        // The gender rows are always hidden on this screen.
        genderSelectLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        newPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typing restores the MULTIPLY tint that validateInputs switched to CLEAR on a
                // password error.
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 3 is used by both permission request paths. An empty grantResults array, as
        // when the request is interrupted, is ignored.
        if (grantResults.length > 0 && requestCode == 3) {
            handlePermissionResult(grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A saved picUri means the activity was recreated during the picture flow, for example
        // while the camera was open, so edit mode is restored for the pending crop.
        picUri = savedInstanceState.getParcelable("picUri");
        if (picUri != null) {
            setFieldsEditable(true);
            editMode = true;
            setToolbarRightSideIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setConnectivityListener(this);
        setLoadingListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps picUri so the camera result can still be cropped after recreation.
        outState.putParcelable("picUri", picUri);

        super.onSaveInstanceState(outState);
    }

    public void hideKeyboard() {
        // Does nothing when no view has focus, because there is no window token to hide the
        // keyboard from.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Checks the first name, then the last name, then the new password (at least 6 trimmed
     * characters when given); only the first failing check in that chain is flagged. The phone
     * check always runs as well, so its message and focus take over if it fails. Returns true only
     * when no check set a message.
     */
    protected boolean validateInputs() {
        String errorMsg = null;
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_enter_name);
            firstNameField.requestFocus();
            firstNameField.setError(errorMsg);
        } else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_enter_lname);
            lastNameField.requestFocus();
            lastNameField.setError(errorMsg);
        } else if (!TextUtils.isEmpty(newPasswordField.getText().toString().trim()) &&
                newPasswordField.getText().toString().trim().length() < 6) {
            errorMsg = getString(R.string.msg_enter_valid_password);
            newPasswordField.requestFocus();
            newPasswordField.setError(errorMsg);
            // The toggle tint is cleared while the error is shown; afterTextChanged sets it back
            // to MULTIPLY.
            passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);
        }

        if (TextUtils.isEmpty(phoneField.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_enter_number);
            phoneField.requestFocus();
            phoneField.setError(errorMsg);
        } else if (phoneField.getText().toString().trim().length() > phoneMaxLength ||
                phoneField.getText().toString().trim().length() < phoneMinLength) {
            errorMsg = getPhoneLengthMessage(phoneMinLength, phoneMaxLength);
            phoneField.requestFocus();
            phoneField.setError(errorMsg);
        }
        return TextUtils.isEmpty(errorMsg);
    }
}
