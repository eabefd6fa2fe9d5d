package com.albetix.clean.clean.ui;
