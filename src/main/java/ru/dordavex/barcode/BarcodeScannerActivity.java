package ru.dordavex.barcode;

import androidx.appcompat.app.AppCompatActivity;

/** SKELETON (issue "Profile"): log in on a computer by its QR code. */
public class BarcodeScannerActivity extends AppCompatActivity {
}
