// Android framework parcelables used by the AIDL files under src/main/aidl.
// Passed to the aidl tool as a preprocessed file: aidl --lang=java -p src/main/aidl-framework.aidl ...
parcelable android.os.Bundle;
parcelable android.os.ParcelFileDescriptor;
parcelable android.content.res.AssetFileDescriptor;
parcelable android.graphics.Bitmap;
parcelable android.view.Surface;
