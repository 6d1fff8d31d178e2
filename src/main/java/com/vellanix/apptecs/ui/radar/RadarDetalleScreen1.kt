package com.vellanix.apptecs.ui.radar
