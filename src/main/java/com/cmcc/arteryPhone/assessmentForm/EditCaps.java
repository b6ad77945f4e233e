package com.cmcc.arteryPhone.assessmentForm;

/** A text entry of the base-information form; its answer is the default value. */
public class EditCaps extends Capabilities {
}
