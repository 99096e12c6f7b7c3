package com.cy.imagesliderlibrary.slider.library.Animations;

// Stand-in for the slider's description animation: only picks a look, not animated here.

public class DescriptionAnimation {
}
